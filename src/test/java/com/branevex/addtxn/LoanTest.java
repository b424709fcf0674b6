package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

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
}
