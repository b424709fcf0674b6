/*
 * Runs a full sync with SyncUtils using the application context and the base class's connection
 * and current user, then calls onHandledIntent even when the sync throws.
 */
package com.branevex.services;

import android.content.Intent;
import android.util.Log;

import com.branevex.sync.SyncUtils;

public class ForceSyncIntentService extends BaseIntentService {

    private static final String TAG = "ForceSyncIntentService";

    public ForceSyncIntentService() {
        super(ForceSyncIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SyncUtils.sync(getApplicationContext(), getConnection(), getCurrentUser());
            Log.i(TAG, "Sync Complete");
        } finally {
            onHandledIntent(intent);
        }
    }
}
