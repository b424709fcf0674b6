/*
 * Handles an intent that dismisses a bill reminder: it cancels the notification posted under the
 * intent's "Tag" string and "BillId" int, then loads that bill through UserBillDao and marks its
 * notification hidden, stamping the modification date.
 */
package com.branevex.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;

import java.util.Date;

public class UpdateBillService extends BaseIntentService {

    private static final String TAG = UpdateBillService.class.getSimpleName();
    private String tag = "";
    private int userBillId;

    public UpdateBillService() {
        super(TAG);
    }

    protected void onHandleIntent(Intent intent) {
        try {
            userBillId = intent.getIntExtra("BillId", -1);
            tag = intent.getStringExtra("Tag");
            // A missing "BillId" extra yields -1, which skips both the cancel and the update; the
            // finally block still runs.
            if (userBillId != -1) {
                NotificationManager notificationManager =
                        (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(tag, userBillId);

                ConnectionSource connection = getConnection();
                if (connection != null) {
                    try {
                        UserBillDao userBillDao = DaoFactory.getUserBillDao(connection);
                        UserBill userBill = userBillDao.queryForId(userBillId);

                        if (userBill != null) {
                            // Writing only when the flag is still false keeps a repeated intent
                            // from bumping dateModified again.
                            if (!userBill.isHideNotification()) {
                                userBill.setHideNotification(true);
                                userBill.setDateModified(new Date());
                                userBillDao.update(userBill);
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while updating userBill through update bill service", e);
                    }
                }
            }
        } finally {
            // Runs on every path, including the early skip and a thrown exception.
            onHandledIntent(intent);
        }
    }


}
