/*
 * Starts a sync of new data only through SyncUtils for each intent, then reports the intent as
 * handled.
 */
package com.branevex.services;

import android.content.Intent;

import com.branevex.sync.SyncUtils;

public class SyncAlarmService extends BaseIntentService {

    public SyncAlarmService() {
        super("SyncAlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SyncUtils.TriggerSyncNewDataOnly(this);
        } finally {
            // This runs even if the sync call throws.
            onHandledIntent(intent);
        }
    }
}
