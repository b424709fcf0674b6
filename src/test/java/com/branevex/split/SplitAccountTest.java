package com.branevex.split;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.SplitAccountTransactionsActivity;
import com.branevex.client.BaseClient;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Date;

/**
 * Job 5: one person's account of shared expenses: a reminder, marking what they owe as received
 * by linking the transfer (or adding one), and the invite to the app.
 */
public class SplitAccountTest extends SplitTestBase {

    private User bob;

    @Before
    public void bobOwesThreeHundred() throws Exception {
        bob = register("bob@example.com", "Bob", BOB);
        contact("Bob", BOB);
        group("g1", "Flat", ME, BOB);
        expense("g1", ME, 600, "Groceries", new Date(), ME, 300, BOB, 300);
        account(BOB, "Bob", 300, new Date());
    }

    private UserTransaction bankTxn(String msgType, double amount, String merchant) throws Exception {
        UserTransaction t = new UserTransaction();
        t.setUserId(user.getId());
        t.setAccountId("FCB-x1111");
        t.setAccountType("bank");
        t.setMsgType(msgType);
        t.setMsgSubType("credit-transaction".equals(msgType) ? "transfer-in" : "expense");
        t.setAmount(amount);
        Date yesterday = DateUtils.addDays(new Date(), -1);
        t.setDate(yesterday);
        t.setTxnDate(yesterday);
        t.setMerchantName(merchant);
        t.setMsgId("msg-" + merchant + amount);
        DaoFactory.getUserTransactionDao(cs).create(t);
        return t;
    }

    private SplitAccountTransactionsActivity openBob() {
        return start(SplitAccountTransactionsActivity.class, new Intent().putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", BOB));
    }

    private AlertDialog linkDialog(SplitAccountTransactionsActivity activity) {
        activity.findViewById(R.id.markAsReceivedBtn).performClick();
        settle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("split-link-txn-dialog")).getDialog();
    }

    @Test
    public void theAccountShowsWhatIsOwedAndTheReminderReachesTheOtherPerson() throws Exception {
        SplitAccountTransactionsActivity activity = openBob();
        assertEquals("Bob owes you", ((TextView) activity.findViewById(R.id.iOweLabel)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(300),
                ((TextView) activity.findViewById(R.id.totalAmount)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendReminderBtn).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.markAsPaidBtn).getVisibility());
        // Bob uses the app with his number verified: no invite goes out
        assertTrue(DaoFactory.getUserAccountDao(cs).queryForId(BOB).isMobileVerified());
        assertTrue(server.invites().isEmpty());

        activity.findViewById(R.id.sendReminderBtn).performClick();
        confirmLatestDialog();
        assertEquals("Reminder sent", ShadowToast.getTextOfLatestToast());
        JsonObject bobsSplits = new BaseClient(app, bob).getJson("splits",
                Collections.<String, Object>singletonMap("since", "0"), JsonObject.class);
        JsonObject group = bobsSplits.getAsJsonArray("splitgroups").get(0).getAsJsonObject();
        assertEquals("g1", group.get("id").getAsString());
        assertTrue(group.get("lastReminderDate").getAsLong() > 0);
    }

    @Test
    public void markReceivedLinksTheTransferThatSettlesOrAddsOne() throws Exception {
        UserTransaction transfer = bankTxn("credit-transaction", 300, "Bob");
        bankTxn("credit-transaction", 500, "Salary");
        bankTxn("debit-transaction", 300, "Fresh Mart");
        SplitAccountTransactionsActivity activity = openBob();

        AlertDialog dialog = linkDialog(activity);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        Intent addNew = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNeoTransactionActivity.class.getName(), addNew.getComponent().getClassName());
        assertEquals(BOB, addNew.getStringExtra("PROPERTY_OTHER_PHONE_NUMBER"));
        assertEquals(300, addNew.getDoubleExtra("PROPERTY_CURRENT_AMOUNT_OWED", 0), 0.001);

        dialog = linkDialog(activity);
        ListView offered = (ListView) dialog.findViewById(R.id.transaction_list);
        assertEquals(1, offered.getAdapter().getCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        offered.performItemClick(offered.getAdapter().getView(0, null, offered), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        UserTransaction linked = DaoFactory.getUserTransactionDao(cs).queryForId(transfer.getId());
        assertEquals("loan-given-returned", linked.getMsgSubType());
        assertNotNull(linked.getSplitTransactionDataId());
        assertEquals(0, DaoFactory.getUserAccountDao(cs).queryForId(BOB).getCurrentBalance(), 0.001);
        assertEquals(app.getString(R.string.settled_up), ((TextView) activity.findViewById(R.id.totalAmount)).getText().toString());
    }

    @Test
    public void addOnTheAccountOpensTheLoanScreenForThePersonWithWhatTheyOwe() throws Exception {
        openBob().findViewById(R.id.add_button).performClick();
        Intent addNew = shadowOf(app).getNextStartedActivity();
        assertEquals(AddNeoTransactionActivity.class.getName(), addNew.getComponent().getClassName());
        assertEquals(BOB, addNew.getStringExtra("PROPERTY_OTHER_PHONE_NUMBER"));
        assertEquals(300, addNew.getDoubleExtra("PROPERTY_CURRENT_AMOUNT_OWED", 0), 0.001);
    }

    @Test
    public void someoneNotOnTheAppIsInvitedThroughTheServer() throws Exception {
        contact("Chen Li", CHEN);
        account(CHEN, "Chen Li", -200, new Date());
        start(SplitAccountTransactionsActivity.class, new Intent().putExtra("PROPERTY_SPLIT_USER_ACCOUNT_ID", CHEN));
        assertEquals(Collections.singletonList(CHEN), server.invites());
        assertTrue(!DaoFactory.getUserAccountDao(cs).queryForId(CHEN).isMobileVerified());
    }
}
