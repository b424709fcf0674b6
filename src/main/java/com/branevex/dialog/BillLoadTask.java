package com.branevex.dialog;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;

/**
 * Loads the bill being edited, then fills the edit dialog (or closes it when there is none).
 */
final class BillLoadTask extends AsyncTask<Void, Void, UserBill> {

    final EditUserBillDialogFragment fragment;
    private final ConnectionSource connection;
    private UserBillDao billDao;

    BillLoadTask(EditUserBillDialogFragment fragment) {
        this.fragment = fragment;
        this.connection = fragment.getActivity() != null ? ((BaseActivity) fragment.getActivity()).getConnection() : null;
    }

    @Override
    protected UserBill doInBackground(Void... params) {
        if (connection == null) {
            return null;
        }
        try {
            billDao = DaoFactory.getUserBillDao(connection);
            return billDao.queryForId(fragment.billId);
        } catch (Exception e) {
            Log.e("BillLoadTask", "error loading bill " + fragment.billId, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(UserBill bill) {
        fragment.billDao = billDao;
        fragment.bill = bill;
        EditUserBillDialogFragment.showBill(fragment);
    }
}
