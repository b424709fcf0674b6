/*
 * Scans the SMS inbox through SmsTransactionParser when a connection is available and broadcasts
 * NEW_SMS if the scan returned a list. INIT_COMPLETE is always broadcast before onHandledIntent.
 */
package com.branevex.services;

import android.content.Intent;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.SmsTransactionParser;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;

public class InitIntentService extends BaseIntentService {

    private static final String TAG = "InitIntentService";

    public InitIntentService() {
        super(InitIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            ConnectionSource cs = getConnection();
            ArrayList<UserTransaction> messages = null;
            if (cs != null) {
                try {
                    SmsTransactionParser processor = new SmsTransactionParser(this, getCurrentUser());
                    processor.initWithConnectionSource(cs);
                    messages = processor.scanInbox();
                } catch (Exception e) {
                    // a failed inbox scan only skips the NEW_SMS broadcast
                    messages = null;
                }
            }
            // A returned list, even an empty one, triggers NEW_SMS; no connection or a failed scan
            // leaves messages null.
            if (messages != null) {
                this.sendBroadcast(new Intent("com.branevex.NEW_SMS"));
            }
            // INIT_COMPLETE is sent on every path that reaches here, including when no connection
            // exists.
            this.sendBroadcast(new Intent("com.branevex.INIT_COMPLETE"));
        } finally {
            onHandledIntent(intent);
        }
    }
}
