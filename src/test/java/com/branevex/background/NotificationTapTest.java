package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.branevex.Utils;
import com.branevex.activities.LauncherActivity;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBill;
import com.branevex.services.DailyAlarmService;
import com.branevex.services.NotificationService;
import com.branevex.services.UpdateBillService;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.After;
import org.junit.Test;

import java.util.Date;

/** Job 4: a tapped notification opens its screen and goes away; "Don't show" hides the bill's. */
public class NotificationTapTest extends BackgroundTestBase {

    @After
    public void backToBackground() {
        Utils.setAppInForegoundStatus(false);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void post(String tag, int id) {
        Notification n = new NotificationCompat.Builder(app).setSmallIcon(R.drawable.ic_launcher_bw)
                .setContentTitle(tag).build();
        manager().notify(tag, id, n);
    }

    private Intent tap(String type) {
        Intent intent = new Intent(app, NotificationService.class);
        intent.putExtra("notification_type", type);
        return intent;
    }

    @Test
    public void tapOpensTheScreenOfItsTypeWithItsExtrasAndCancelsIt() throws Exception {
        Utils.setAppInForegoundStatus(true);
        post("bills", 7);
        Intent billPay = tap("bill_pay");
        billPay.putExtra("BillId", 7);
        billPay.putExtra("Tag", "bills");
        billPay.putExtra("biller_type_other", true);
        billPay.putExtra("user_biller_id", 3);
        billPay.putExtra("period_type", "monthly");
        handle(NotificationService.class, billPay);

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(UserBillsHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("user_biller_id", -1));
        assertEquals("monthly", opened.getStringExtra("period_type"));
        assertEquals(0, notifications().length);

        handle(NotificationService.class, tap("spend_weekly"));
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SpendSummaryActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("HIDE_THIS_WEEK_SUMMARY", false));
        assertEquals(1, Utils.getInt(app, "GET_LAST_VIEWED_SUMMARY", -1));
    }

    @Test
    public void tapWhileInTheBackgroundGoesThroughTheLauncher() throws Exception {
        handle(NotificationService.class, tap("spend_daily"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("spend_daily", opened.getStringExtra("notification_type"));
    }

    @Test
    public void dontShowHidesThatBillsNotification() throws Exception {
        registerUser();
        UserBill bill = new UserBill();
        bill.setUserId("u1");
        bill.setStatus(1);
        bill.setTotalAmount(900);
        bill.setDueDate(new Date());
        DaoFactory.getUserBillDao(cs).create(bill);
        post("bills", bill.getId());

        Intent dontShow = new Intent(app, UpdateBillService.class);
        dontShow.putExtra(DailyAlarmService.KEY_BILL_ID, bill.getId());
        dontShow.putExtra(DailyAlarmService.KEY_NOTIFICATION_TAG, "bills");
        handle(UpdateBillService.class, dontShow);

        assertEquals(0, notifications().length);
        assertTrue(DaoFactory.getUserBillDao(cs).queryForId(bill.getId()).isHideNotification());
    }
}
