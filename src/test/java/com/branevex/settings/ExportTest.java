package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/**
 * Job 6: "Export Data" in the drawer writes the user's transactions as a CSV statement and hands
 * it to an email app.
 */
public class ExportTest extends SettingsTestBase {

    @Test
    public void theTransactionsGoAsACsvStatementToAnEmail() throws Exception {
        addTxn("HDFCBK-1", "AMAZON", 999.5, false);
        addTxn("HDFCBK-2", "SWIGGY", 250, false);
        addTxn("HDFCBK-3", "DELETED SHOP", 75, true);

        PlainScreen screen = start(PlainScreen.class);
        ListView drawer = (ListView) screen.findViewById(R.id.left_drawer);
        ListAdapter entries = drawer.getAdapter();
        boolean tapped = false;
        for (int i = 0; i < entries.getCount() && !tapped; i++) {
            View row = entries.getView(i, null, drawer);
            TextView title = (TextView) row.findViewById(R.id.menu_item_text);
            if (title != null && "Export Data".equals(title.getText().toString())) {
                drawer.performItemClick(row, i, entries.getItemId(i));
                tapped = true;
            }
        }
        assertTrue(tapped);
        settle();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(EMAIL, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri stream = email.getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> lines = Files.readAllLines(new File(stream.getPath()).toPath(), StandardCharsets.UTF_8);
        assertEquals(3, lines.size());
        assertEquals("Date,Account,Merchant,Category,Type,Amount,Note", lines.get(0));
        String rows = lines.get(1) + "\n" + lines.get(2);
        assertTrue(rows, rows.contains("\"AMAZON\"") && rows.contains("999.50"));
        assertTrue(rows, rows.contains("\"SWIGGY\"") && rows.contains("250.00"));
    }

    private void addTxn(String msgId, String merchant, double amount, boolean deleted) throws Exception {
        UserTransaction txn = new UserTransaction();
        txn.setUserId(user.getId());
        txn.setMsgId(msgId);
        txn.setAddress("HDFCBK");
        txn.setAccountId("HDFC-x1234");
        txn.setMsgType("debit-transaction");
        txn.setAmount(amount);
        txn.setMerchantName(merchant);
        txn.setDate(new Date());
        txn.setTxnDate(new Date());
        txn.setMarkedAsDelete(deleted);
        DaoFactory.getUserTransactionDao(cs).create(txn);
    }
}
