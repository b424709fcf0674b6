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
 * Stores the swiped transactions as reimbursed. When that fails the list is loaded again, so the
 * rows come back.
 */
final class MarkReimbursedTask extends AsyncTask<Void, Void, Boolean> {

    final ReimbursementTransactionFragment fragment;
    private final ArrayList<UserTransaction> transactions;
    private final ConnectionSource connection;

    MarkReimbursedTask(ReimbursementTransactionFragment fragment, ArrayList<UserTransaction> transactions) {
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
                txn.setReimbursed(true);
                txn.setSynced(false);
                txn.setDateModified(new Date());
                dao.update(txn);
            }
            return true;
        } catch (Exception e) {
            Log.e("MarkReimbursedTask", "error marking transactions reimbursed", e);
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
