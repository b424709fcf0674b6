/*
 * Handles incoming GCM intents and turns a message's collapse key into a local refresh action.
 * Only messages of type gcm with non-empty extras are acted on. The collapse_key extra, when
 * present and non-empty, is passed to sync, which picks the action. onHandledIntent runs in the
 * finally block whatever the outcome.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.StringUtils;

public class GcmIntentService extends BaseIntentService {

    private static final String TAG = "GcmIntentService";

    public static final int NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
                // Only regular GCM messages are handled; send errors and deleted-message notices are ignored.
                if ("send_error".equals(messageType)) {
                } else if ("deleted_messages".equals(messageType)) {
                    // If it's a regular GCM message, do some work.
                } else if ("gcm".equals(messageType)) {

                    // Stays null unless the intent carries collapse_key, so a message without it
                    // triggers no action.
                    String category = null;

                    if (intent.hasExtra("collapse_key")) {
                        category = (String) intent.getStringExtra("collapse_key");
                    }

                    if (StringUtils.isNotEmpty(category)) {
                        sync(category);
                    }

                    Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
                }
            }
        } finally {
            onHandledIntent(intent);
        }
    }

    /**
     * Matches the category case-insensitively against fixed names and does at most one thing: sets
     * the refresh_merchants or refresh_templates flag, starts a split or referral sync, or starts
     * PhoneVerificationService with the verify-user action and auto-verify on. A split category
     * does nothing while AppConfig.splitSyncDisabled is set, and any unknown category is ignored.
     */
    void sync(String category) {

        if ("new-merchants".equalsIgnoreCase(category)) {
            Utils.putBoolean(this, "refresh_merchants", true);
        } else if ("new-templates".equalsIgnoreCase(category)) {
            Utils.putBoolean(this, "refresh_templates", true);
        } else if (!AppConfig.splitSyncDisabled && "split".equalsIgnoreCase(category)) {
            SyncUtils.TriggerSyncSplitDataOnly(this);
        } else if ("referral".equalsIgnoreCase(category)) {
            SyncUtils.triggerSyncReferralDataOnly(this);
        } else if ("miss-call".equalsIgnoreCase(category)) {
            Intent intent = new Intent(this, PhoneVerificationService.class);
            intent.putExtra("ACTION_KEY", "ACTION_VERIFY_USER");
            intent.putExtra("AUTO_VERIFY_KEY", true);
            startService(intent);
        }
    }
}
