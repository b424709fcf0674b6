package com.branevex.split;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Finds the transactions that could settle what is owed between two people, newest first, into
 * the caller's list, then calls back on the UI thread. Given a split transaction: debits and
 * credits from the day before it up to now, of at most its split amount. Given the amount owed:
 * the last 90 days' credits of at most that amount when the other person owes (a positive amount),
 * else debits of at most the amount the user owes.
 */
public class TransactionSearchTask extends AsyncTask<Void, Void, Void> {

    private static final int DAYS_BACK = 90;

    private final ConnectionSource connection;
    private final String splitTxnId;
    private final double amountOwed;
    private final List<UserTransaction> results;
    private OnCompleteListener callback;

    public TransactionSearchTask(BaseActivity activity, String splitTxnId, List<UserTransaction> results) {
        this.connection = activity.getConnection();
        this.splitTxnId = splitTxnId;
        this.amountOwed = 0;
        this.results = results;
    }

    public TransactionSearchTask(BaseActivity activity, double amountOwed, List<UserTransaction> results) {
        this.connection = activity.getConnection();
        this.splitTxnId = null;
        this.amountOwed = amountOwed;
        this.results = results;
    }

    public void setCallback(OnCompleteListener callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (connection == null) {
            return null;
        }
        List<UserTransaction> found = new ArrayList<UserTransaction>();
        try {
            UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
            Date now = new Date();
            if (splitTxnId != null) {
                SplitTransaction splitTxn = DaoFactory.getSplitTransactionDao(connection).queryForId(splitTxnId);
                if (splitTxn != null) {
                    long when = splitTxn.getPaidOn() > 0 ? splitTxn.getPaidOn() : splitTxn.getDateCreated();
                    Date start = DateUtils.addDays(new Date(when), -1);
                    double max = Math.abs(splitTxn.getSplitAmount());
                    found.addAll(txnDao.getDebitTxnsForSplit(start, now, 0.01, max));
                    found.addAll(txnDao.getCreditTxnsForSplit(start, now, 0.01, max));
                }
            } else if (amountOwed != 0) {
                Date start = DateUtils.addDays(now, -DAYS_BACK);
                double max = Math.abs(amountOwed);
                if (amountOwed > 0) {
                    found.addAll(txnDao.getCreditTxnsForSplit(start, now, 0.01, max));
                } else {
                    found.addAll(txnDao.getDebitTxnsForSplit(start, now, 0.01, max));
                }
            }
            Collections.sort(found, new Comparator<UserTransaction>() {
                @Override
                public int compare(UserTransaction a, UserTransaction b) {
                    Date da = a.getTxnDate(), db = b.getTxnDate();
                    if (da == null || db == null) {
                        return da == null ? (db == null ? 0 : 1) : -1;
                    }
                    return db.compareTo(da);
                }
            });
        } catch (Exception e) {
            Log.e("TransactionSearchTask", "error searching transactions to link", e);
        }
        synchronized (results) {
            results.clear();
            results.addAll(found);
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
