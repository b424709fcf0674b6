package com.branevex.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Waits for the running sync to finish (the "sync_complete" broadcast of SyncAdapter) and then
 * runs the given action once. stop() gives up waiting.
 */
public class AccountSyncWatcher extends BroadcastReceiver {

    private final Context context;
    private final Runnable onSyncComplete;
    private boolean registered;

    public AccountSyncWatcher(Context context, Runnable onSyncComplete) {
        this.context = context.getApplicationContext();
        this.onSyncComplete = onSyncComplete;
        IntentFilter filter = new IntentFilter("sync_complete");
        if (Build.VERSION.SDK_INT >= 33) {
            // the app's own broadcast: no other app may send it
            this.context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this, filter);
        }
        registered = true;
    }

    @Override
    public void onReceive(Context c, Intent intent) {
        stop();
        if (onSyncComplete != null) {
            onSyncComplete.run();
        }
    }

    public synchronized void stop() {
        if (registered) {
            registered = false;
            context.unregisterReceiver(this);
        }
    }
}
