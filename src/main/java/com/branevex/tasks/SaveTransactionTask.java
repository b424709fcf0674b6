package com.branevex.tasks;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stores one transaction the app made itself (a new one, or an update when it has an id) with the
 * names of its attached files, tells the screens about it and redraws the screen that made it;
 * closes that screen when asked to.
 */
public class SaveTransactionTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SaveTransactionTask";

    private final BaseActivity activity;
    private final UserTransaction transaction;
    private final List<Uri> galleryFiles;
    private final List<String> cameraFiles;
    private final boolean finishActivity;
    private final ConnectionSource connection;

    public SaveTransactionTask(BaseActivity activity, UserTransaction transaction, List<Uri> galleryFiles,
                               List<String> cameraFiles, boolean finishActivity) {
        this.activity = activity;
        this.transaction = transaction;
        this.galleryFiles = galleryFiles;
        this.cameraFiles = cameraFiles;
        this.finishActivity = finishActivity;
        this.connection = activity.getConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null || transaction == null) {
            return false;
        }
        try {
            List<String> names = new ArrayList<String>();
            if (cameraFiles != null) {
                names.addAll(cameraFiles);
            }
            if (galleryFiles != null) {
                for (Uri uri : galleryFiles) {
                    if (uri.getLastPathSegment() != null) {
                        names.add(uri.getLastPathSegment());
                    }
                }
            }
            if (!names.isEmpty()) {
                StringBuilder csv = new StringBuilder();
                for (String name : names) {
                    if (csv.length() > 0) {
                        csv.append(',');
                    }
                    csv.append(name);
                }
                transaction.setAttachedBillPath(csv.toString());
            }
            transaction.setSynced(false);
            transaction.setDateModified(new Date());
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection);
            if (transaction.getId() > 0) {
                dao.update(transaction);
            } else {
                dao.create(transaction);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error saving transaction " + transaction.getMsgId(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            activity.sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
            if (finishActivity) {
                activity.setResult(BaseActivity.RESULT_OK);
                activity.finish();
            } else if (!activity.isFinishing()) {
                activity.refreshView();
            }
        }
    }
}
