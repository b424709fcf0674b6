package com.branevex.receivers.rules;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Subclasses name the service that receives the broadcast intent, extras included, under a wake
 * lock.
 */
public abstract class BaseBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Must return the fully qualified name of a service in this app's own package.
     */
    protected abstract String getServiceClassName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that the subclass's service will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                getServiceClassName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (new Intent(intent).setComponent(comp)));
    }
}
