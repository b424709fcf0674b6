package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.TxnTypeAdapter;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job 4: a settle-up (loan) transaction with one contact. */
public class LoanTest extends AddTxnTestBase {

    @Test
    public void aSettleUpWithAContactIsStoredAsALoanAndMovesTheirBalance() throws Exception {
        contact("Bob", BOB);
        Intent intent = new Intent()
                .putExtra("aId", "cash")
                .putExtra("source", "Loan")
                .putExtra("PROPERTY_CURRENT_AMOUNT_OWED", 500d)
                .putExtra("PROPERTY_OTHER_PHONE_NUMBER", BOB);
        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class, intent);

        EditText amount = (EditText) activity.findViewById(R.id.amountTextEdit);
        assertEquals("500.0", amount.getText().toString());
        assertFalse(amount.isEnabled());
        assertEquals("Loan payment/Dues received", ((TextView) activity.findViewById(R.id.txn_type_tv)).getText().toString());
        LoanDetailsFragment loan = (LoanDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.contactSelectionContainer);
        assertEquals(BOB, loan.getContact().getPhoneNumber());

        call(activity, "onSaveMenuItemClicked");

        UserTransaction t = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertEquals("cash", t.getAccountId());
        assertEquals("credit-transaction", t.getMsgType());
        assertEquals("loan-given-returned", t.getMsgSubType());
        assertEquals(500, t.getAmount(), 0.001);
        assertNotNull(t.getSplitTransactionDataId());
        assertEquals(BOB, t.getSenderAccountId());
        // Bob paid back 500 that he owed
        assertEquals(-500, DaoFactory.getUserAccountDao(cs).queryForId(BOB).getCurrentBalance(), 0.001);
    }

    @Test
    public void aLoanTypePickedOnTheScreenAsksForTheNumberFirstThenNeedsAndKeepsAContact() throws Exception {
        Contact me = DaoFactory.getContactDao(cs).queryForId(ME);
        me.setVerified(false);
        DaoFactory.getContactDao(cs).update(me);
        contact("Bob", BOB);
        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class,
                new Intent().putExtra("aId", ACCOUNT).putExtra("source", "Test"));
        Spinner types = (Spinner) activity.findViewById(R.id.spinner_txn_types);
        types.setSelection(((TxnTypeAdapter) types.getAdapter()).getPosition("Loan given"), false);
        settle();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhoneNumberVerificationActivity.class.getName(), asked.getComponent().getClassName());
        assertEquals("Loan", asked.getStringExtra("source"));

        // the number is verified, and the screen comes back with the loan
        me.setVerified(true);
        DaoFactory.getContactDao(cs).update(me);
        ActivityController<?> screen = ((List<ActivityController<?>>) field(this, "controllers")).get(0);
        screen.pause();
        result(activity, AddNeoTransactionActivity.REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN, Activity.RESULT_OK, null);
        screen.resume();
        settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Loan given", ((TextView) activity.findViewById(R.id.txn_type_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contactSelectionContainer).getVisibility());

        ((EditText) activity.findViewById(R.id.amountTextEdit)).setText("5000");
        call(activity, "onSaveMenuItemClicked");
        assertEquals("Please select a contact", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        ((LoanDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contactSelectionContainer))
                .contactSelected(DaoFactory.getContactDao(cs).queryForId(BOB));
        // coming back to the screen later (from a bill's photo) keeps the contact
        screen.pause();
        screen.resume();
        settle();
        call(activity, "onSaveMenuItemClicked");
        UserTransaction t = DaoFactory.getUserTransactionDao(cs).queryForAll().get(0);
        assertEquals("cat-loan-out", t.getCategoryId());
        assertEquals(5000, DaoFactory.getUserAccountDao(cs).queryForId(BOB).getCurrentBalance(), 0.001);
    }
}
