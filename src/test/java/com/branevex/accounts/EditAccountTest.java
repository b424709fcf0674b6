package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.branevex.activities.EditAccountActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Date;

/** Job 4: editing an account and its debit cards; deleting one the user created. */
public class EditAccountTest extends AccountsTestBase {

    private UserAccount card(String id, String parentId) throws Exception {
        UserAccount card = account(id, "debit-card", 0);
        card.setParentAccountId(parentId);
        DaoFactory.getUserAccountDao(cs).update(card);
        return card;
    }

    /** The debit card row of the edit screen whose box reads the card's display id. */
    private static CheckBox cardBox(EditAccountActivity activity, String displayId) {
        LinearLayout list = (LinearLayout) activity.findViewById(R.id.debit_card_list_container);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.link_checkbox);
            if (box.getText().toString().endsWith(displayId)) {
                return box;
            }
        }
        throw new AssertionError("no card " + displayId);
    }

    @Test
    public void editsAreStoredAndDebitCardsAreLinkedAndUnlinked() throws Exception {
        account("FCB-x1111", "bank", 10000);
        card("FCB-x5555", "FCB-x1111");
        card("FCB-x6666", null);
        UserTransaction spend = txn("FCB-x1111", "debit-transaction", 400, new Date(), "Grocer");

        EditAccountActivity activity = start(EditAccountActivity.class, new Intent().putExtra("aId", "FCB-x1111"));
        ((EditText) activity.findViewById(R.id.accountNicknameET)).setText("Joint");
        ((EditText) activity.findViewById(R.id.accountBalanceET)).setText("8000");
        ((RadioGroup) activity.findViewById(R.id.account_label_rg)).check(R.id.account_label_business);
        confirmLatestDialog();
        ((CheckBox) activity.findViewById(R.id.accountHide)).performClick();
        confirmLatestDialog();
        cardBox(activity, "x5555").performClick();
        confirmLatestDialog();
        cardBox(activity, "x6666").performClick();
        confirmLatestDialog();
        call(activity, "onSaveMenuItemClicked");

        UserAccountDao accounts = DaoFactory.getUserAccountDao(cs);
        UserAccount edited = accounts.queryForId("FCB-x1111");
        assertEquals("Joint", edited.getNickname());
        assertEquals(8000, edited.getCurrentBalance(), 0.001);
        assertEquals("business", edited.getSystemLabel());
        assertTrue(edited.isHideAccountTxns());
        UserAccount unlinked = accounts.queryForId("FCB-x5555");
        assertNull(unlinked.getParentAccountId());
        assertTrue(unlinked.isUserDelinkedDC());
        assertEquals("FCB-x1111", accounts.queryForId("FCB-x6666").getParentAccountId());
        assertEquals("business", DaoFactory.getUserTransactionDao(cs).queryForId(spend.getId()).getSystemLabel());
        assertEquals(EditAccountActivity.RESULT_CODE_ACCOUNT_EDITED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void aCancelledLabelChangeIsNotStored() throws Exception {
        account("FCB-x1111", "bank", 10000);
        EditAccountActivity activity = start(EditAccountActivity.class, new Intent().putExtra("aId", "FCB-x1111"));
        ((RadioGroup) activity.findViewById(R.id.account_label_rg)).check(R.id.account_label_business);
        answerLatestDialog(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertEquals(R.id.account_label_personal,
                ((RadioGroup) activity.findViewById(R.id.account_label_rg)).getCheckedRadioButtonId());
        call(activity, "onSaveMenuItemClicked");
        assertEquals("personal", DaoFactory.getUserAccountDao(cs).queryForId("FCB-x1111").getSystemLabel());
    }

    @Test
    public void aCreditCardWithoutALimitKeepsANewNickname() throws Exception {
        UserAccount card = account("FCB-x2222", "credit-card", -2000);
        card.setCurrentOutstanding(2000);
        DaoFactory.getUserAccountDao(cs).update(card);

        EditAccountActivity activity = start(EditAccountActivity.class, new Intent().putExtra("aId", "FCB-x2222"));
        ((EditText) activity.findViewById(R.id.accountNicknameET)).setText("Travel card");
        call(activity, "onSaveMenuItemClicked");

        assertEquals("Travel card", DaoFactory.getUserAccountDao(cs).queryForId("FCB-x2222").getNickname());
    }

    @Test
    public void anAccountTheUserCreatedIsDeletedWithItsOwnTransactions() throws Exception {
        UserAccount mine = account("FCB-x1111", "bank", 10000);
        mine.setUserCreated(true);
        DaoFactory.getUserAccountDao(cs).update(mine);
        UserTransaction typed = txn("FCB-x1111", "debit-transaction", 100, new Date(), "Typed");
        typed.setUserCreated(true);
        UserTransactionDao txns = DaoFactory.getUserTransactionDao(cs);
        txns.update(typed);
        UserTransaction fromSms = txn("FCB-x1111", "debit-transaction", 200, new Date(), "FromSms");

        EditAccountActivity activity = start(EditAccountActivity.class, new Intent().putExtra("aId", "FCB-x1111"));
        assertTrue(activity.isDeleteEnabled());
        call(activity, "onDeleteMenuItemClicked");
        confirmLatestDialog();

        assertNull(DaoFactory.getUserAccountDao(cs).queryForId("FCB-x1111"));
        assertNull(txns.queryForId(typed.getId()));
        assertNull(txns.queryForId(fromSms.getId()).getAccountId());
        assertEquals(EditAccountActivity.RESULT_CODE_ACCOUNT_DELETED, Shadows.shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAccountReadFromSmsCannotBeDeleted() throws Exception {
        account("FCB-x1111", "bank", 10000);
        EditAccountActivity activity = start(EditAccountActivity.class, new Intent().putExtra("aId", "FCB-x1111"));
        assertFalse(activity.isDeleteEnabled());
    }
}
