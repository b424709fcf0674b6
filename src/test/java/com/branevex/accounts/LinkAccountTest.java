package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.LinkAccountActivity;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

import java.util.Date;
import java.util.List;

/** Job 5: linking the transaction of an "account missing" card to an account. */
public class LinkAccountTest extends AccountsTestBase {

    private UserTransaction unlinked;
    private UserNotification card;

    private Intent cardFor() throws Exception {
        unlinked = txn(null, "debit-transaction", 650, new Date(), "Electric Co");
        unlinked.setPaymentType("debit-card");
        DaoFactory.getUserTransactionDao(cs).update(unlinked);
        card = new UserNotification();
        card.setType(UserNotification.ACCOUNT_MISSING);
        card.setTxnId(unlinked.getId());
        card.setUserId("u1");
        card.setTxnDate(new Date());
        DaoFactory.getUserNotificationDao(cs).create(card);
        return new Intent().putExtra("unId", card.getId()).putExtra("txnId", unlinked.getId());
    }

    private UserTransaction stored() throws Exception {
        return DaoFactory.getUserTransactionDao(cs).queryForId(unlinked.getId());
    }

    @Test
    public void alwaysLinksTheTransactionAndTheBanksLaterOnes() throws Exception {
        account("FCB-x1111", "bank", 10000);
        LinkAccountActivity activity = start(LinkAccountActivity.class, cardFor());
        call(activity, "onSaveMenuItemClicked");
        answerLatestDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals("FCB-x1111", stored().getAccountId());
        List<AutoLinkBank> autoLinks = DaoFactory.getAutoLinkBankDao(cs).queryForAll();
        assertEquals(1, autoLinks.size());
        assertEquals(BANK, autoLinks.get(0).getBankName());
        assertEquals("FCB-x1111", autoLinks.get(0).getAccountId());
        assertTrue(Utils.getBoolean(app, "SET_LINK_BANK_ACCOUNT", false));
        assertTrue(DaoFactory.getUserNotificationDao(cs).queryForId(card.getId()).isUserActed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void justOnceLinksOnlyThisTransaction() throws Exception {
        account("FCB-x1111", "bank", 10000);
        LinkAccountActivity activity = start(LinkAccountActivity.class, cardFor());
        call(activity, "onSaveMenuItemClicked");
        answerLatestDialog(DialogInterface.BUTTON_NEGATIVE);

        assertEquals("FCB-x1111", stored().getAccountId());
        assertEquals(0, DaoFactory.getAutoLinkBankDao(cs).queryForAll().size());
        assertFalse(Utils.getBoolean(app, "SET_LINK_BANK_ACCOUNT", false));
    }

    @Test
    public void aNewAccountIsCreatedAndLinkedAndAShortNumberIsRefused() throws Exception {
        LinkAccountActivity activity = start(LinkAccountActivity.class, cardFor());
        ((RadioButton) activity.findViewById(R.id.radio_create_new)).performClick();
        ((RadioButton) activity.findViewById(R.id.radio_select_credit)).performClick();
        EditText number = (EditText) activity.findViewById(R.id.accountIdET);
        number.setText("98");
        call(activity, "onSaveMenuItemClicked");
        assertEquals("Please enter correct account number",
                ((TextView) activity.findViewById(R.id.error_msg_text)).getText().toString());

        number.setText("9876");
        call(activity, "onSaveMenuItemClicked");
        UserAccount created = DaoFactory.getUserAccountDao(cs).queryForId("FCB-x9876");
        assertNotNull(created);
        assertEquals("credit-card", created.getType());
        assertEquals("FCB-x9876", stored().getAccountId());
        assertTrue(DaoFactory.getUserNotificationDao(cs).queryForId(card.getId()).isUserActed());
    }
}
