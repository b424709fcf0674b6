package com.branevex.fragments;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;

/**
 * Stores the swiped transactions as not reimbursed (they are reimbursable again). When that fails
 * the list is loaded again, so the rows come back.
 */
final class UpdateTransactionsTask extends AsyncTask<Void, Void, Boolean> {

    final ReimbursedTransactionFragment fragment;
    private final ArrayList<UserTransaction> transactions;
    private final ConnectionSource connection;

    UpdateTransactionsTask(ReimbursedTransactionFragment fragment, ArrayList<UserTransaction> transactions) {
        this.fragment = fragment;
        this.transactions = transactions;
        this.connection = fragment.getConnection();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (connection == null) {
            return false;
        }
        try {
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection);
            for (UserTransaction txn : transactions) {
                txn.setReimbursed(false);
                txn.setSynced(false);
                txn.setDateModified(new Date());
                dao.update(txn);
            }
            return true;
        } catch (Exception e) {
            Log.e("UpdateTransactionsTask", "error marking transactions not reimbursed", e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        if (!stored && fragment.getActivity() != null) {
            fragment.refresh();
        }
    }
}
