package com.branevex.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.service.notification.StatusBarNotification;

import com.branevex.Utils;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserTransaction;
import com.branevex.receivers.DailyAlarmBroadcastReceiver;
import com.branevex.receivers.StartupBroadcastReceiver;
import com.branevex.services.DailyAlarmService;
import com.branevex.utils.DateUtils;
import com.j256.ormlite.dao.DaoFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 1: the two daily alarms and what each posts. */
public class DailyAlarmTest extends BackgroundTestBase {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Date today(int seconds) {
        return new Date(DateUtils.startOfDay(null).getTime() + seconds * 1000L);
    }

    private void runAlarm(int type) throws Exception {
        Intent intent = new Intent(app, DailyAlarmService.class);
        intent.putExtra("type", type);
        handle(DailyAlarmService.class, intent);
    }

    @Test
    public void bothAlarmsAreSetOnceAndStartTheAlertService() {
        DailyAlarmBroadcastReceiver.setAlarms(app);
        DailyAlarmBroadcastReceiver.setAlarms(app);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());

        Set<Integer> types = new HashSet<Integer>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            alarms.fireAlarm(alarm);
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(DailyAlarmService.class.getName(), started.getComponent().getClassName());
            types.add(started.getIntExtra("type", 0));
        }
        assertEquals(new HashSet<Integer>(java.util.Arrays.asList(10, 20)), types);
        // after a reboot the alarms are set again
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, StartupBroadcastReceiver.class)));
    }

    @Test
    public void alarmsPostSpendBillBudgetAndCashAlerts() throws Exception {
        registerUser();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("pref_key_set_budget", 1000)
                .putBoolean("pref_key_cash_txn_reminder", true).commit();

        UserTransaction coffee = txn("debit-transaction", "expense", "purchase", 250,
                new Date(DateUtils.startOfDay(null).getTime() - DAY / 2));
        coffee.setMerchantName("Cafe Blue");
        coffee.setSystemLabel("business");
        UserTransaction groceries = txn("debit-transaction", "expense", "purchase", 850, today(1));
        groceries.setSystemLabel("personal");
        DaoFactory.getUserTransactionDao(cs).create(coffee);
        DaoFactory.getUserTransactionDao(cs).create(groceries);

        UserBiller power = new UserBiller();
        power.setUserId("u1");
        power.setBillerName("City Power");
        power.setActive(true);
        power.setBillCycle(UserBiller.BILLER_CYCLE.MONTHLY.getDisplayName());
        DaoFactory.getUserBillerDao(cs).create(power);
        int tomorrow = bill(power, 1), dueToday = bill(power, 0), overdue = bill(power, -1);

        runAlarm(10);
        runAlarm(20);

        int spendAlerts = 0;
        for (String tag : new String[]{"spend_daily", "spend_weekly", "spend_monthly"}) {
            StatusBarNotification n = notification(tag);
            if (n != null) {
                spendAlerts++;
                assertTrue(title(n), title(n).contains("250") && title(n).contains("spent"));
                assertTrue(text(n), text(n).contains("Cafe Blue"));
            }
        }
        assertEquals(1, spendAlerts);
        assertTrue(billTitle(tomorrow).contains("due tomorrow"));
        assertTrue(billTitle(dueToday).contains("due today"));
        assertTrue(billTitle(overdue).contains("overdue"));
        // 850 of the 1000 budget is personal spend this month
        assertNotNull(notification("budget"));
        assertEquals("Enter cash spend", title(notification("cash_txn")));
    }

    @Test
    public void nothingToSayPostsNothingButTheReferral() throws Exception {
        registerUser();
        // a budget is set, so the set-budget prompt has nothing to say either
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_set_budget", 1000).commit();
        runAlarm(10);
        runAlarm(20);
        assertEquals(0, notifications().length);

        ReferralCampaign campaign = new ReferralCampaign();
        campaign.setCampaignIdentifier("refer-2");
        campaign.setName("Refer a friend");
        campaign.setNotificationHeader("Refer and earn");
        campaign.setEnabled(true);
        campaign.setAppVersionCode("1");
        campaign.setDateModified(new Date());
        DaoFactory.getReferralCampaignDao(cs).create(campaign);
        runAlarm(20);
        assertEquals("Refer and earn", title(notification("referral")));
    }

    @Test
    public void updateReminderStopsAfterFiveAlerts() throws Exception {
        registerUser();
        Utils.putInt(app, "moneyview.version.latest", Utils.getAppVersion(app) + 1);
        int posted = 0;
        for (int run = 0; run < 7; run++) {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            runAlarm(10);
            if (notification("update") != null) {
                posted++;
            }
        }
        assertEquals(5, posted);
    }

    private int bill(UserBiller biller, int dueInDays) throws Exception {
        UserBill bill = new UserBill();
        bill.setUserId("u1");
        bill.setUserBillerId(biller.getId());
        bill.setBillName(biller.getBillerName());
        bill.setStatus(1);
        bill.setTotalAmount(1200);
        bill.setDueDate(DateUtils.addDays(DateUtils.startOfDay(null), dueInDays));
        DaoFactory.getUserBillDao(cs).create(bill);
        return bill.getId();
    }

    private String billTitle(int billId) {
        for (StatusBarNotification n : notifications()) {
            if ("bills".equals(n.getTag()) && n.getId() == billId) {
                return title(n);
            }
        }
        fail("no notification for bill " + billId);
        return null;
    }
}
