/*
 * Starts SyncAlarmService under a wake lock for each broadcast. A fresh intent is built, so the
 * broadcast's action and extras do not reach the service.
 */
package com.branevex.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.SyncAlarmService;

public class SyncAlarmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent syncIntent = new Intent(context, SyncAlarmService.class);
        startWakefulService(context, syncIntent);
    }
}
