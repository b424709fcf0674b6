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
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;

/**
 * Links the transaction of a "new bill" card to a user biller: the biller's bill due within 21
 * days of the transaction takes the transaction (amounts and due date from it), or a new bill is
 * made from it. With remember set, the transaction's vendor becomes the biller's key, so later
 * bills of that vendor find the biller. The card is marked as acted on, the app is told, and the
 * screen closes.
 */
public class LinkBillerTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "LinkBillerTask";
    private static final int WINDOW_DAYS = 21;

    private final BaseActivity activity;
    private final int notificationId;
    private final UserTransaction transaction;
    private final UserBiller userBiller;
    private final boolean remember;
    private final TextView msgView;
    private final View progressView;
    private final ConnectionSource connection;

    public LinkBillerTask(BaseActivity activity, int notificationId, UserTransaction transaction, UserBiller userBiller,
                          boolean remember, TextView msgView, View progressView) {
        this.activity = activity;
        this.notificationId = notificationId;
        this.transaction = transaction;
        this.userBiller = userBiller;
        this.remember = remember;
        this.msgView = msgView;
        this.progressView = progressView;
        this.connection = activity.getConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null || transaction == null || userBiller == null) {
            return false;
        }
        try {
            UserBillDao billDao = DaoFactory.getUserBillDao(connection);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            Date txnDate = transaction.getTxnDate() != null ? transaction.getTxnDate() : transaction.getDate();
            Date dueDate = transaction.getDueDate() != null ? transaction.getDueDate() : txnDate;

            List<UserBill> bills = billDao.getBills(DateUtils.addDays(txnDate, -WINDOW_DAYS),
                    DateUtils.addDays(txnDate, WINDOW_DAYS), userBiller.getId());
            UserBill bill;
            if (!bills.isEmpty()) {
                bill = bills.get(0);
                if (transaction.getDueDate() != null) {
                    bill.setDueDate(DateUtils.startOfDay(transaction.getDueDate()));
                }
            } else {
                bill = UserBill.create(userBiller, dueDate, activity.getCurrentUser());
                bill.setSystemGenerated(false);
            }
            bill.setOnTransactionId(transaction.getId());
            if (transaction.getTotAmountDue() > 0) {
                bill.setTotalAmount(transaction.getTotAmountDue());
            }
            if (transaction.getMinAmountDue() > 0) {
                bill.setMinAmount(transaction.getMinAmountDue());
            }
            if (StringUtils.isNotEmpty(userBiller.getBillerAccountId())) {
                bill.setBillAccountId(userBiller.getBillerAccountId());
            }
            bill.setSynced(false);
            bill.setDateModified(new Date());
            if (bill.getId() > 0) {
                billDao.update(bill);
            } else {
                billDao.create(bill);
            }

            transaction.setBillId(String.valueOf(bill.getId()));
            transaction.setSynced(false);
            txnDao.update(transaction);

            if (remember && StringUtils.isNotEmpty(transaction.getVendor())) {
                UserBillerDao billerDao = DaoFactory.getUserBillerDao(connection);
                userBiller.setBillerKey(transaction.getVendor());
                userBiller.setDateModified(new Date());
                billerDao.update(userBiller);
            }

            if (notificationId > 0) {
                UserNotificationDao notificationDao = DaoFactory.getUserNotificationDao(connection);
                UserNotification notification = notificationDao.queryForId(notificationId);
                if (notification != null) {
                    notification.setUserActed(true);
                    notification.setUserDismissed(false);
                    notification.setDateModified(new Date());
                    notificationDao.update(notification);
                }
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "error linking transaction " + transaction.getId() + " to biller " + userBiller.getId(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean linked) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        if (linked) {
            if (msgView != null) {
                msgView.setText("Biller linked successfully!");
                msgView.setTextColor(activity.getResources().getColor(R.color.due_green));
            }
            activity.sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
            activity.sendBroadcast(new Intent("com.branevex.NEW_MESSAGES"));
            activity.setResult(BaseActivity.RESULT_OK);
            activity.finish();
        } else if (msgView != null) {
            msgView.setText("Linking the biller failed. Please try again.");
            msgView.setTextColor(activity.getResources().getColor(R.color.red));
        }
    }
}
