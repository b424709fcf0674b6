package com.branevex.spend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.hardware.Sensor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SummaryActivity;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Job 1: the home dashboard from the stored data; masked balances show while the sensor reads near. */
public class DashboardTest extends SpendTestBase {

    @Before
    public void aMonthOfData() throws Exception {
        account("CC-x2222", "credit-card", -3000);
        txn("credit-transaction", "income", "regular", 25000, null, inMonth(0));
        spend("cat-food", 500, inMonth(0));
        spend("cat-travel", 300, inMonth(0));
        spend("cat-shopping", 200, inMonth(0));
        spend("cat-bills", 100, inMonth(0));
        spend("cat-fun", 50, inMonth(0));
        UserAccount bob = new UserAccount();
        bob.setId("+919800000002");
        bob.setName("Bob");
        bob.setType("user");
        bob.setUserId("u1");
        bob.setCurrentBalance(300);
        DaoFactory.getUserAccountDao(cs).create(bob);
        UserBiller power = new UserBiller();
        power.setUserId("u1");
        power.setBillerName("City Power");
        power.setBillerTypeId(2);
        power.setSystemLabel("personal");
        power.setBillCycle("Monthly");
        DaoFactory.getUserBillerDao(cs).create(power);
        UserBill bill = new UserBill();
        bill.setUserId("u1");
        bill.setUserBillerId(power.getId());
        bill.setTotalAmount(1000);
        bill.setStatus(1);
        bill.setDueDate(DateUtils.addDays(inMonth(0), 10));
        DaoFactory.getUserBillDao(cs).create(bill);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_income", true).commit();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String rupees(double amount) {
        return Utils.getCurrencyFormatNoDecimals().format(amount);
    }

    @Test
    public void theHomeShowsBalancesIncomeSpendCategoriesBillsAndTheSplitCard() throws Exception {
        SummaryActivity home = start(SummaryActivity.class, new Intent());
        View page = home.getWindow().getDecorView();
        assertEquals(rupees(7000), text(page, R.id.net_balance_amount));
        assertEquals(rupees(10000), text(page, R.id.bank_balance_amount));
        assertEquals(rupees(-3000), text(page, R.id.cc_balance_amount));
        assertEquals(rupees(25000), text(page, R.id.total_income_amount));
        assertEquals(rupees(1150), text(page, R.id.totalSpend));
        assertEquals(4, ((LinearLayout) page.findViewById(R.id.category_icon_container)).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.bills_fragment_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.split_txn_fragment_container).getVisibility());
        assertEquals(rupees(300), text(page, R.id.totalOwed));
    }

    @Test
    public void protectedBalancesShowOnlyWhileTheProximitySensorReadsNear() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("protect_balance_income", true).commit();
        SummaryActivity home = start(SummaryActivity.class, new Intent());
        View page = home.getWindow().getDecorView();
        assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, text(page, R.id.bank_balance_amount));
        assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, text(page, R.id.net_balance_amount));
        assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, text(page, R.id.total_income_amount));

        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5f);
        home.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{0f}).build());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(rupees(10000), text(page, R.id.bank_balance_amount));
        assertEquals(rupees(7000), text(page, R.id.net_balance_amount));
        assertEquals(rupees(25000), text(page, R.id.total_income_amount));

        home.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[]{5f}).build());
        assertEquals(SummaryActivity.HIDDEN_AMOUNT_TEXT, text(page, R.id.net_balance_amount));
    }
}
