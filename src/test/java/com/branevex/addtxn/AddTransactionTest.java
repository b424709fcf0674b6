package com.branevex.addtxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.branevex.TxnTypeAdapter;
import com.branevex.activities.AddNeoTransactionActivity;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

/** Job 1: adding a transaction on an account or in cash. */
public class AddTransactionTest extends AddTxnTestBase {

    private AddNeoTransactionActivity open(String accountId) {
        return start(AddNeoTransactionActivity.class, new Intent().putExtra("aId", accountId).putExtra("source", "Test"));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private List<UserTransaction> all() throws Exception {
        return DaoFactory.getUserTransactionDao(cs).queryForAll();
    }

    private boolean told(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void anAccountSpendIsStoredWithItsDetailsAndTheScreensAreTold() throws Exception {
        AddNeoTransactionActivity activity = open(ACCOUNT);
        type(activity, R.id.amountTextEdit, "250");
        type(activity, R.id.merchantNameTextEdit, "Cafe Blue");
        type(activity, R.id.txn_notes, "team lunch");
        result(activity, AddNeoTransactionActivity.REQUEST_CODE_SELECT_CATEGORY, Activity.RESULT_OK,
                new Intent().putExtra("cat_id", food.getCategoryId()));
        ((Switch) activity.findViewById(R.id.switch_reimbursable)).setChecked(true);
        ((Switch) activity.findViewById(R.id.switch_spend_type)).setChecked(true);
        call(activity, "onSaveMenuItemClicked");

        List<UserTransaction> txns = all();
        assertEquals(1, txns.size());
        UserTransaction t = txns.get(0);
        assertEquals(ACCOUNT, t.getAccountId());
        assertEquals(250, t.getAmount(), 0.001);
        assertEquals("debit-transaction", t.getMsgType());
        assertEquals("reimbursement", t.getMsgSubType());
        assertTrue(t.isReimbursable());
        assertEquals("Cafe Blue", t.getMerchantName());
        assertEquals(food.getCategoryId(), t.getCategoryId());
        assertEquals("team lunch", t.getTxnNote());
        assertEquals("business", t.getSystemLabel());
        assertTrue(t.isUserCreated());
        assertTrue(told("com.branevex.NEW_SMS"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cashIncomeIsStoredOnTheCashAccount() throws Exception {
        AddNeoTransactionActivity activity = open("cash");
        Spinner types = (Spinner) activity.findViewById(R.id.spinner_txn_types);
        types.setSelection(1);
        settle();
        type(activity, R.id.amountTextEdit, "1000");
        type(activity, R.id.merchantNameTextEdit, "Tutoring");
        call(activity, "onSaveMenuItemClicked");

        UserTransaction t = all().get(0);
        assertEquals("cash", t.getAccountId());
        assertEquals("credit-transaction", t.getMsgType());
        assertEquals("income", t.getMsgSubType());
        assertEquals("cash-income", t.getTxnType());
        assertEquals("Tutoring", t.getSenderName());
    }

    @Test
    public void anEmptyAmountIsRefused() throws Exception {
        AddNeoTransactionActivity activity = open(ACCOUNT);
        type(activity, R.id.merchantNameTextEdit, "Cafe Blue");
        call(activity, "onSaveMenuItemClicked");
        assertEquals("Please enter a valid amount", ShadowToast.getTextOfLatestToast());
        assertEquals(0, all().size());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aCashWithdrawalTakesItsCategoryAndMerchant() throws Exception {
        Category withdrawal = category("cat-withdrawal", "Cash Withdrawal", "expense", "default");
        AddNeoTransactionActivity activity = open(ACCOUNT);
        Spinner types = (Spinner) activity.findViewById(R.id.spinner_txn_types);
        types.setSelection(((TxnTypeAdapter) types.getAdapter()).getPosition("Cash Withdrawal"), false);
        settle();
        assertEquals("Cash Withdrawal", ((EditText) activity.findViewById(R.id.merchantNameTextEdit)).getText().toString());
        assertFalse(activity.findViewById(R.id.selectCategoryLayout).isClickable());
        type(activity, R.id.amountTextEdit, "2000");
        call(activity, "onSaveMenuItemClicked");

        UserTransaction t = all().get(0);
        assertEquals(withdrawal.getCategoryId(), t.getCategoryId());
        assertEquals("Cash Withdrawal", t.getMerchantName());
    }

    @Test
    public void closingTheFirstOpeningsTutorialOpensTheAccountPicker() throws Exception {
        AddNeoTransactionActivity activity = start(AddNeoTransactionActivity.class, new Intent().putExtra("source", "Test"));
        Spinner accounts = (Spinner) activity.findViewById(R.id.spinner_account_names);
        Field popup = Spinner.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        Object picker = popup.get(accounts);
        assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(picker, "isShowing"));

        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SomeTag")).dismiss();
        settle();
        assertTrue((Boolean) ReflectionHelpers.callInstanceMethod(picker, "isShowing"));
    }
}
