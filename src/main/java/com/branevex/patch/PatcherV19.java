/*
 * Runs the SMS transaction parser over every stored transaction again, on this patcher's
 * connection. The parser's progress callbacks are relayed to onProgressUpdateListener when one is
 * set, so a caller can show progress through a long run. Without a connection nothing happens.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.ProgressListener;
import com.branevex.SmsTransactionParser;

public class PatcherV19 extends BasePatcher {
    public static final String TAG = "PatcherV19";

    @Override
    public void apply() {
        ConnectionSource connectionSource = getConnection();
        if (connectionSource != null) {
            try {
                SmsTransactionParser smsTransactionParser = new SmsTransactionParser(getContext(), getUser());
                // Binds the parser to this patch's connection before reprocessAll runs.
                smsTransactionParser.initWithConnectionSource(connectionSource);
                smsTransactionParser.reprocessAll(new ProgressListener() {
                    @Override
                    public void onProgressUpdate(int screenId, int totalSteps) {
                        if(onProgressUpdateListener != null) {
                            onProgressUpdateListener.onProgressUpdate(screenId, totalSteps);
                        }
                    }
                });
            } catch (Exception e) {
                // The exception is logged with its cause; apply returns normally so PatchManager
                // goes on with the later versions.
                Log.e(TAG, "error processing transactions", e);
            }
        }
    }
}
