package com.branevex.spend;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Job 5: a monthly budget; the home shows what is left to spend and follows an edit. */
public class BudgetTest extends SpendTestBase {

    private static void setBudget(SummaryActivity home, String amount) {
        DialogFragment fragment = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("set-budget-dialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        ((EditText) dialog.findViewById(R.id.budget_amount)).setText(amount);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static String available(SummaryActivity home) {
        return ((TextView) home.findViewById(R.id.inside_text)).getText().toString();
    }

    @Test
    public void aBudgetSetAndEditedShowsWhatIsLeftToSpend() throws Exception {
        spend("cat-food", 2350.4, DateUtils.addDays(DateUtils.startOfMonth(null), 0));
        ActivityController<SummaryActivity> controller = controller(SummaryActivity.class,
                new Intent().putExtra("notification_type", "set_budget"));
        SummaryActivity home = controller.get();
        setBudget(home, "10000");
        assertEquals(10000, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_set_budget", 0));

        controller.pause().resume();
        settle();
        // the spend is rounded up: 10000 - 2351
        assertEquals("Available to spend  " + Utils.getCurrencyFormatNoDecimals().format(7649), available(home));

        home.findViewById(R.id.budget_summary_info_container).performClick();
        settle();
        setBudget(home, "2000");
        assertEquals("Over spent by  " + Utils.getCurrencyFormatNoDecimals().format(351), available(home));
    }

    @Test
    public void safeToSpendAlsoKeepsBackTheBillsDueThisMonth() throws Exception {
        spend("cat-food", 2000, DateUtils.startOfMonth(null));
        UserBiller power = new UserBiller();
        power.setUserId("u1");
        power.setBillerTypeId(2);
        power.setSystemLabel("personal");
        power.setBillCycle("Monthly");
        DaoFactory.getUserBillerDao(cs).create(power);
        UserBill bill = new UserBill();
        bill.setUserId("u1");
        bill.setUserBillerId(power.getId());
        bill.setTotalAmount(3000);
        bill.setStatus(1);
        bill.setDueDate(DateUtils.endOfDay(DateUtils.endOfMonth(null)));
        DaoFactory.getUserBillDao(cs).create(bill);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_set_budget", 10000).commit();
        Utils.putBoolean(app, "topcats.show.all", true);

        SummaryActivity home = start(SummaryActivity.class, new Intent());
        assertEquals(View.VISIBLE, home.findViewById(R.id.budget_summary_info_container_hidden).getVisibility());
        assertEquals("Safe to spend", ((TextView) home.findViewById(R.id.txv_safe_to_Spend)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(5000),
                ((TextView) home.findViewById(R.id.inside_text_hidden)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(3000),
                ((TextView) home.findViewById(R.id.bills_due_this_month)).getText().toString());
    }
}
