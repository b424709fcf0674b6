package com.branevex.split;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserBillerDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;

import java.util.Date;

/**
 * Deletes one bill. With stopAutoBills the biller no longer gets bills made for it from its due
 * dates. The bill screens are told (NEW_ALERTS) and the screen shows what is left.
 */
public class DeleteUserBillTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "DeleteUserBillTask";

    private final BaseActivity activity;
    private final int billId;
    private final boolean stopAutoBills;
    private final ConnectionSource connection;
    private boolean deleted;

    public DeleteUserBillTask(BaseActivity activity, int billId, boolean stopAutoBills) {
        this.activity = activity;
        this.billId = billId;
        this.stopAutoBills = stopAutoBills;
        this.connection = activity.getConnection();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (connection == null) {
            return null;
        }
        try {
            UserBillDao billDao = DaoFactory.getUserBillDao(connection);
            UserBill bill = billDao.queryForId(billId);
            if (bill == null) {
                return null;
            }
            if (stopAutoBills && bill.getUserBillerId() > 0) {
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
                UserBiller biller = billerDao.queryForId(bill.getUserBillerId());
                if (biller != null && biller.isAutoGenerateBill()) {
                    biller.setAutoGenerateBill(false);
                    biller.setSynced(false);
                    biller.setDateModified(new Date());
                    billerDao.update(biller);
                }
            }
            deleted = billDao.deleteById(billId) == 1;
        } catch (Exception e) {
            Log.e(TAG, "error deleting bill " + billId, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (deleted) {
            Toast.makeText(activity, "Bill deleted", Toast.LENGTH_SHORT).show();
            activity.sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
            activity.refreshView();
        } else {
            Toast.makeText(activity, "Unable to delete the bill", Toast.LENGTH_SHORT).show();
        }
    }
}
