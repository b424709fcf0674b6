package com.branevex.split;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.User;
import com.branevex.sync.SyncUtils;

/**
 * Runs the split sync now (the split groups, members, expenses and shares go to the app server
 * and the other members' changes come back) and tells the screens, as a finished sync does.
 */
public class SplitTransactionSyncTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SplitTxnSyncTask";

    private final BaseActivity activity;

    public SplitTransactionSyncTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(activity, "Syncing split transactions", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ConnectionSource connection = activity.getConnection();
        User user = activity.getCurrentUser();
        if (connection == null || user == null) {
            return false;
        }
        try {
            SyncUtils.syncSplitDataOnly(activity, connection, user);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error syncing split data", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        activity.sendBroadcast(new Intent("sync_complete"));
        if (done != null && done) {
            Toast.makeText(activity, "Split transactions synced", Toast.LENGTH_SHORT).show();
        }
    }
}
