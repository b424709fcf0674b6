/*
 * Forwards each SMS-sent broadcast to SmsSentBroadcastService under a wake lock.
 */
package com.branevex.receivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.branevex.services.SmsSentBroadcastService;

public class SmsSentBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(),
                SmsSentBroadcastService.class.getName());
        // The broadcast's result code can only be read here in the receiver, so it is copied into
        // the intent as result_code for the service.
        intent.putExtra("result_code", getResultCode());
        startWakefulService(context, (intent.setComponent(comp)));
    }
}
