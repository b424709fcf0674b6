package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Finds the transactions that may have paid a bill (the bill given, or else the one with the id):
 * debits of expense, reimbursement or transfer-out kind from its bill date (21 days before it is
 * due when it has none) to 21 days after it is due, oldest first, into the caller's list; then
 * calls back on the UI thread.
 */
public class LoadBillTransactionsTask extends AsyncTask<Void, Void, Void> {

    private static final int DAYS_AFTER_DUE = 21;

    private final ConnectionSource connection;
    private UserBill bill;
    private final int billId;
    private final List<UserTransaction> results;
    private OnCompleteListener callback;

    public LoadBillTransactionsTask(BaseActivity activity, UserBill bill, int billId, List<UserTransaction> results) {
        this.connection = activity.getConnection();
        this.bill = bill;
        this.billId = billId;
        this.results = results;
    }

    public void setCallback(OnCompleteListener callback) {
        this.callback = callback;
    }

    /** The bill the search was for, once loaded. */
    public UserBill getBill() {
        return bill;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (connection == null) {
            return null;
        }
        try {
            if (bill == null) {
                bill = DaoFactory.getUserBillDao(connection).queryForId(billId);
            }
            if (bill == null) {
                return null;
            }
            Date due = bill.getDueDate() != null ? bill.getDueDate() : new Date();
            Date start = bill.getBillDate() != null ? bill.getBillDate() : DateUtils.addDays(due, -21);
            Date end = DateUtils.addDays(due, DAYS_AFTER_DUE);
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            List<UserTransaction> found = txnDao.getBillPaymentTransactions(DateUtils.startOfDay(start), end);
            synchronized (results) {
                results.clear();
                results.addAll(found);
            }
        } catch (Exception e) {
            Log.e("LoadBillTransactions", "error loading the payments of bill " + billId, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (callback != null) {
            callback.execute();
        }
    }
}
