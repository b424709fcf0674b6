package com.branevex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarms do not survive a reboot. DailyAlarmBroadcastReceiver.setAlarms enables this receiver
 * once the daily alarms are first set; from then on it sets them again when the device has
 * booted.
 */
public class StartupBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "StartupBR";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.i(TAG, "device booted, setting the daily alarms again");
            DailyAlarmBroadcastReceiver.setAlarms(context);
        }
    }
}
