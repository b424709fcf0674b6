package com.branevex.accounts;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AllAccountDetailsActivity;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.UserAccount;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;

/** Job 1: the accounts overview. */
public class AccountsOverviewTest extends AccountsTestBase {

    private View rowOf(AllAccountDetailsActivity activity, int containerId, String displayId) {
        LinearLayout container = (LinearLayout) activity.findViewById(containerId);
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            if (((TextView) row.findViewById(R.id.account_name)).getText().toString().endsWith(displayId)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + displayId);
    }

    private static String text(AllAccountDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void balancesShowByGroupAnInlineEditIsStoredAndAHiddenAccountLeavesTheTotals() throws Exception {
        account("FCB-x1111", "bank", 10000);
        UserAccount joint = account("FCB-x2222", "bank", 5000);
        UserAccount card = account("FCB-x3333", "credit-card", -2000);
        card.setCurrentOutstanding(2000);
        card.setCurrentTotalLimit(50000);
        UserAccountDao accounts = DaoFactory.getUserAccountDao(cs);
        accounts.update(card);

        AllAccountDetailsActivity activity = start(AllAccountDetailsActivity.class, new Intent());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.debit_account_list_container)).getChildCount());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.credit_account_list_container)).getChildCount());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(15000), text(activity, R.id.total_amt_bank_accounts));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(2000), text(activity, R.id.total_amt_credit_accounts));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(13000), text(activity, R.id.selected_period_spend));

        View row = rowOf(activity, R.id.debit_account_list_container, "x1111");
        row.findViewById(R.id.edit_balance_btn).performClick();
        EditText editor = (EditText) row.findViewById(R.id.current_balance_edit);
        editor.setText("12000");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertEquals(12000, accounts.queryForId("FCB-x1111").getCurrentBalance(), 0.001);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(15000), text(activity, R.id.selected_period_spend));

        joint.setHideAccountTxns(true);
        accounts.update(joint);
        activity = start(AllAccountDetailsActivity.class, new Intent());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.debit_account_list_container)).getChildCount());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(12000), text(activity, R.id.total_amt_bank_accounts));
    }

    @Test
    public void anUnreadableOrZeroBalanceIsRefusedAndNothingIsStored() throws Exception {
        account("FCB-x1111", "bank", 10000);
        AllAccountDetailsActivity activity = start(AllAccountDetailsActivity.class, new Intent());
        View row = rowOf(activity, R.id.debit_account_list_container, "x1111");
        row.findViewById(R.id.edit_balance_btn).performClick();
        EditText editor = (EditText) row.findViewById(R.id.current_balance_edit);
        for (String typed : new String[]{"abc", "0"}) {
            editor.setText(typed);
            editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
            settle();
            assertEquals(View.VISIBLE, editor.getVisibility());
        }
        assertEquals(10000, DaoFactory.getUserAccountDao(cs).queryForId("FCB-x1111").getCurrentBalance(), 0.001);
    }
}
