package com.branevex.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.activities.AddAccountActivity;
import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.db.model.UserAccount;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

/** Job 3: adding a bank account or a credit card by hand. */
public class AddAccountTest extends AccountsTestBase {

    private AddAccountActivity open(String type) {
        return start(AddAccountActivity.class, new Intent().putExtra("type", type));
    }

    private static void type(AddAccountActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(AddAccountActivity activity) {
        return ((TextView) activity.findViewById(R.id.error_msg_text)).getText().toString();
    }

    private static void pickBank(AddAccountActivity activity) {
        Spinner banks = (Spinner) activity.findViewById(R.id.spinner_banks);
        banks.setSelection(1);
        settle();
    }

    @Test
    public void aBankAccountIsStoredAndShowsInTheOverview() throws Exception {
        AddAccountActivity activity = open("bank");
        pickBank(activity);
        type(activity, R.id.accountIdET, "1234");
        type(activity, R.id.accountBalanceET, "5000");
        type(activity, R.id.accountNicknameET, "Salary");
        call(activity, "onSaveMenuItemClicked");

        UserAccount stored = DaoFactory.getUserAccountDao(cs).queryForId("FCB-x1234");
        assertNotNull(stored);
        assertEquals("bank", stored.getType());
        assertEquals(5000, stored.getCurrentBalance(), 0.001);
        assertEquals("Salary", stored.getNickname());
        assertTrue(stored.isUserCreated());

        AllAccountDetailsActivity overview = start(AllAccountDetailsActivity.class, new Intent());
        assertEquals(1, ((LinearLayout) overview.findViewById(R.id.debit_account_list_container)).getChildCount());
    }

    @Test
    public void aCreditCardKeepsItsLimitAndOutstanding() throws Exception {
        AddAccountActivity activity = open("credit-card");
        pickBank(activity);
        type(activity, R.id.accountIdET, "4321");
        type(activity, R.id.accountBalanceET, "12000");
        type(activity, R.id.credit_limit_et, "50000");
        call(activity, "onSaveMenuItemClicked");

        UserAccount card = DaoFactory.getUserAccountDao(cs).queryForId("FCB-x4321");
        assertEquals("credit-card", card.getType());
        assertEquals(-12000, card.getCurrentBalance(), 0.001);
        assertEquals(38000, card.getCurrentAvailable(), 0.001);
        assertEquals(50000, card.getCurrentTotalLimit(), 0.001);
    }

    @Test
    public void aMissingBankAShortNumberOrALowLimitIsRefused() throws Exception {
        AddAccountActivity activity = open("bank");
        type(activity, R.id.accountIdET, "1234");
        call(activity, "onSaveMenuItemClicked");
        assertEquals("Please select a bank", error(activity));

        pickBank(activity);
        type(activity, R.id.accountIdET, "12");
        call(activity, "onSaveMenuItemClicked");
        assertEquals("Please enter last 4 digits of account number", error(activity));

        AddAccountActivity card = open("credit-card");
        pickBank(card);
        type(card, R.id.accountIdET, "4321");
        type(card, R.id.accountBalanceET, "9000");
        type(card, R.id.credit_limit_et, "5000");
        call(card, "onSaveMenuItemClicked");
        assertEquals("Invalid Credit limit, less than outstanding", error(card));

        assertEquals(0, DaoFactory.getUserAccountDao(cs).queryForAll().size());
    }
}
