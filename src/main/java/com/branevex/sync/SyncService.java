package com.branevex.sync;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.branevex.Utils;

/**
 * Hands the sync framework the app's SyncAdapter (one for the process). The adapter's finished
 * syncs are logged as events, and the hourly sync alarm is set when the service first starts.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();
    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
                sSyncAdapter.setOnSyncFinishedEventListener(new EventLogger(getApplicationContext()));
                sSyncAdapter.setSyncAlarm(getApplicationContext());
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return sSyncAdapter.getSyncAdapterBinder();
    }

    /** Logs each finished sync through the app's analytics. */
    static class EventLogger implements SyncAdapter.OnSyncFinishedEventListener {
        private final android.content.Context context;

        EventLogger(android.content.Context context) {
            this.context = context;
        }

        @Override
        public void logSyncEvent(String eventName, Bundle extras) {
            Utils.logEvent(context, eventName, extras);
        }
    }
}
