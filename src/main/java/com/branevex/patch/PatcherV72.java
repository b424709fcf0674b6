/*
 * Asks the daily alarm receiver to reset its V72 alarms with the patch context, and logs any
 * failure instead of throwing it.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.receivers.DailyAlarmBroadcastReceiver;

public class PatcherV72 extends BasePatcher {

    public static final String TAG = "PatcherV72";
    
    @Override
    public void apply() {
        try {
            DailyAlarmBroadcastReceiver.resetV72Alarms(context);
        }
        catch (Exception e) {
            Log.e(TAG, "error running the PatcherV72", e);
        }
    }
}
