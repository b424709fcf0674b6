package com.branevex.split;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.filter.AccountFilter;
import com.branevex.whizlib.R;

import java.util.Date;

/**
 * Stores a new user biller and, when a due date was given, its first bill (due that day, for the
 * biller's amount). The screen then closes with RESULT_OK and the new biller's id as
 * "user_biller_id", and the bill screens are told (NEW_ALERTS).
 */
public class SaveUserBillerTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SaveUserBillerTask";

    private final BaseActivity activity;
    private final UserBiller userBiller;
    private final Date dueDate;
    private final View progressView;
    private final TextView msgView;
    private final ConnectionSource connection;

    public SaveUserBillerTask(BaseActivity activity, UserBiller userBiller, Date dueDate, View progressView, TextView msgView) {
        this.activity = activity;
        this.userBiller = userBiller;
        this.dueDate = dueDate;
        this.progressView = progressView;
        this.msgView = msgView;
        this.connection = activity.getConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null) {
            return false;
        }
        try {
            UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
            userBiller.setSynced(false);
            userBiller.setDateCreated(new Date());
            userBiller.setDateModified(new Date());
            if (billerDao.create(userBiller) != 1 || userBiller.getId() <= 0) {
                return false;
            }
            if (dueDate != null) {
                UserBill bill = UserBill.create(userBiller, dueDate, activity.getCurrentUser());
                UserBillDao billDao = DaoFactory.getUserBillDao(connection);
                billDao.create(bill);
            }
            AccountFilter.invalidate();
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error creating user biller " + userBiller.getBillerName(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (saved) {
            if (msgView != null) {
                msgView.setText("Biller created successfully!");
                msgView.setTextColor(activity.getResources().getColor(R.color.due_green));
            }
            activity.sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
            Intent result = new Intent();
            result.putExtra("user_biller_id", userBiller.getId());
            activity.setResult(BaseActivity.RESULT_OK, result);
            activity.finish();
        } else if (msgView != null) {
            msgView.setText("Creating the biller failed. Please try again.");
            msgView.setTextColor(activity.getResources().getColor(R.color.red));
        }
    }
}
