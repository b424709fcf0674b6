/*
 * Schedules two daily repeating wake-up alarms, one at a random morning time and one at a random
 * evening time, and forwards each alarm broadcast to DailyAlarmService under a wake lock.
 * setAlarms creates an alarm only when no matching PendingIntent exists yet, so repeated calls
 * keep the existing schedule. resetAlarms and resetV72Alarms first cancel alarms and then call
 * setAlarms. The alarms are told apart by request code, because their intents differ only in the
 * type extra, which PendingIntent matching ignores. triggerAlarmNow skips the alarm and starts the
 * service at once.
 */
package com.branevex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.branevex.config.AppConfig;
import com.branevex.services.DailyAlarmService;

import java.util.Calendar;
import java.util.Random;

public class DailyAlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    private static final String TAG = "DailyAlarmBR";

    /**
     * Request codes of an older alarm pair; this class only cancels them, in resetAlarms, and
     * never schedules them.
     */
    public static final int MORNING_ALARM_REQUEST_CODE = 1;
    public static final int EVENING_ALARM_REQUEST_CODE = 2;

    /**
     * Request codes of the alarm pair that setAlarms schedules and resetV72Alarms cancels.
     */
    public static final int FLEXI_MORNING_ALARM_REQUEST_CODE = 10;
    public static final int FLEXI_EVENING_ALARM_REQUEST_CODE = 20;

    /**
     * Returns a value from start up to but not including end, in 100 even steps: nextInt(100)
     * picks k from 0 to 99, which is scaled by the range width and truncated. For getRandom(0,
     * 60), k = 50 gives 30.0 and k = 99 gives 59.4, so 59. When start equals end the result is
     * start.
     */
    private static int getRandom(int start, int end) {
        Random random = new Random();
        double randInt = (end - start) * 1.0; // width of the range

        double rand = (random.nextInt(100) * randInt) / 100.0 + start * 1.0;
        if (rand == end * 1.0) {
            // keep the result below the upper bound
            rand = end - 1.0;
        }
        return (int) rand;
    }

    public static void resetAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel the alarm registered without a type
        Intent intent0 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        // FLAG_NO_CREATE only looks up an existing PendingIntent and returns null when none
        // matches request code 0, so nothing is registered just to cancel it.
        PendingIntent pendingIntent0 = PendingIntent.getBroadcast(context, 0, intent0, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent0 != null) {
            alarmManager.cancel(pendingIntent0);
        }

        // cancel OLD morning alarm
        Intent intent1 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        intent1.putExtra("type", MORNING_ALARM_REQUEST_CODE);
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, MORNING_ALARM_REQUEST_CODE, intent1, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent1 != null) {
            alarmManager.cancel(pendingIntent1);
        }

        // cancel OLD evening alarm
        Intent intent2 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        intent2.putExtra("type", EVENING_ALARM_REQUEST_CODE);
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, EVENING_ALARM_REQUEST_CODE, intent2, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent2 != null) {
            alarmManager.cancel(pendingIntent2);
        }

        // The flexi alarms are not cancelled here, so setAlarms leaves them unchanged if they
        // already exist.
        setAlarms(context);
    }

    public static void resetV72Alarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // cancel alarm
        Intent flexi_intent1 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        flexi_intent1.putExtra("type", FLEXI_MORNING_ALARM_REQUEST_CODE);
        PendingIntent flexi_pending1 = PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, flexi_intent1, PendingIntent.FLAG_NO_CREATE);
        if (flexi_pending1 != null) {
            alarmManager.cancel(flexi_pending1);
            // Cancelling the PendingIntent itself, and not only the alarm, makes the
            // FLAG_NO_CREATE check in setAlarms return null, so both alarms are scheduled afresh.
            flexi_pending1.cancel();
        }

        //cancel alarm
        Intent flexi_intent2 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        flexi_intent2.putExtra("type", FLEXI_EVENING_ALARM_REQUEST_CODE);
        PendingIntent flexi_pending2 = PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, flexi_intent2, PendingIntent.FLAG_NO_CREATE);
        if (flexi_pending2 != null) {
            alarmManager.cancel(flexi_pending2);
            flexi_pending2.cancel();
        }

        setAlarms(context);
    }

    public static void setAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        //set flexi morning alarm
        Intent flexi_intent1 = new Intent(context, DailyAlarmBroadcastReceiver.class);
        flexi_intent1.putExtra("type", FLEXI_MORNING_ALARM_REQUEST_CODE);
        //set flexi morning alarm only if not set
        if (PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, flexi_intent1, PendingIntent.FLAG_NO_CREATE) == null) {
            PendingIntent flexi_pending1 = PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, flexi_intent1, PendingIntent.FLAG_UPDATE_CURRENT);

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(System.currentTimeMillis());

            int hour1 = getRandom(AppConfig.MORNING_HOUR_MIN, AppConfig.MORNING_HOUR_MAX);
            int minute1 = getRandom(0, 60);
            int second1 = getRandom(0, 60);

            // The calendar keeps today's date and the current milliseconds. If the random time has
            // already passed today, the trigger time lies in the past and is not moved to
            // tomorrow.
            calendar1.set(Calendar.HOUR_OF_DAY, hour1);
            calendar1.set(Calendar.MINUTE, minute1);
            calendar1.set(Calendar.SECOND, second1);

            // Inexact repeating lets the system batch this alarm with others; it then recurs about
            // once a day.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar1.getTimeInMillis(), AlarmManager.INTERVAL_DAY, flexi_pending1);
            Log.i(TAG, "set morning alarm for: " + calendar1.getTime());

            //set flexi evening alarm only if not set
            Intent flexi_intent2 = new Intent(context, DailyAlarmBroadcastReceiver.class);
            flexi_intent2.putExtra("type", FLEXI_EVENING_ALARM_REQUEST_CODE);
            // This check sits inside the morning branch, so the evening alarm is checked and set
            // only when the morning alarm was just created. If the morning alarm already exists,
            // the evening one is never looked at.
            if (PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, flexi_intent2, PendingIntent.FLAG_NO_CREATE) == null) {
                PendingIntent flexi_pending2 = PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, flexi_intent2, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeInMillis(System.currentTimeMillis());

                int hour2 = getRandom(AppConfig.EVENING_HOUR_MIN, AppConfig.EVENING_HOUR_MAX);
                int minute2 = getRandom(0, 60);
                int second2 = getRandom(0, 60);

                calendar2.set(Calendar.HOUR_OF_DAY, hour2);
                calendar2.set(Calendar.MINUTE, minute2);
                calendar2.set(Calendar.SECOND, second2);

                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, flexi_pending2);
                Log.i(TAG, "set evening alarm for: " + calendar2.getTime());

                //enable the startup broadcast receiver
                ComponentName receiver = new ComponentName(context, StartupBroadcastReceiver.class);
                // The startup receiver is enabled only on the path where both alarms were just
                // created.
                context.getPackageManager().setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            } else {
                Log.i(TAG, "evening alarm is already active");
            }
        } else {
            Log.i(TAG, "morning alarm is already active");
        }
    }

    public static void triggerAlarmNow(Context context) {
        Intent intent = new Intent(context, DailyAlarmService.class);
        // The forced extra goes straight to DailyAlarmService; no alarm or type extra is involved.
        intent.putExtra("forced", true);
        startWakefulService(context, intent);
    }

    /**
     * The alarm intent, with its type extra, is redirected to DailyAlarmService rather than
     * rebuilt.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that DailyAlarmService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                DailyAlarmService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
