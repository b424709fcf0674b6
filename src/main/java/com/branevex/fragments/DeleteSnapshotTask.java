package com.branevex.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.UserBill;

import java.io.File;
import java.util.Date;

/**
 * Deletes the payment snapshot of the bill shown, file and reference, then hides the card.
 */
final class DeleteSnapshotTask extends AsyncTask<Void, Void, Boolean> {

    final UserBillsHistoryFragment fragment;
    private final UserBill bill;
    private final String path;
    private final ConnectionSource connection;

    DeleteSnapshotTask(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
        this.bill = fragment.currentBill;
        this.path = fragment.snapshotPath;
        this.connection = fragment.getConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            if (path != null) {
                File file = new File(Uri.parse("file://" + path).getPath());
                if (file.exists() && !file.delete()) {
                    return false;
                }
            }
            if (bill != null && connection != null) {
                bill.setSnapShotPath(null);
                bill.setDateModified(new Date());
                DaoFactory.getUserBillDao(connection).update(bill);
            }
            return true;
        } catch (Exception e) {
            Log.e("DeleteSnapshotTask", "error deleting the payment snapshot " + path, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        if (fragment.progressDialog != null) {
            fragment.progressDialog.dismiss();
            fragment.progressDialog = null;
        }
        if (deleted && fragment.getActivity() != null) {
            fragment.snapshotPath = null;
            fragment.updateSnapshotView();
        }
    }
}
