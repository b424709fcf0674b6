package com.branevex.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.UserBillDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * OK of the mark paid dialog: the bill is stored as paid by the ticked transactions (the first
 * one is its payment, the others are added to its debits), or in cash when the cash row is
 * ticked. Nothing ticked keeps the dialog open with a hint.
 */
final class PositiveButtonClickListener implements View.OnClickListener {

    final BillPaidMarkerDialog dialog;
    private final AlertDialog alertDialog;

    PositiveButtonClickListener(BillPaidMarkerDialog dialog, AlertDialog alertDialog) {
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        markPaid(dialog);
    }

    /** Stores the bill as paid by the ticked rows, closing the dialog; false when none is ticked. */
    static boolean markPaid(final BillPaidMarkerDialog dialog) {
        final BaseActivity activity = (BaseActivity) dialog.getActivity();
        if (activity == null) {
            return false;
        }
        if (dialog.selectedIds.isEmpty()) {
            Toast.makeText(activity, "Select the payment of this bill", Toast.LENGTH_SHORT).show();
            return false;
        }
        final int billId = dialog.getArguments().getInt("bill_id");
        final List<Integer> txnIds = new ArrayList<Integer>(dialog.selectedIds);
        final ConnectionSource connection = activity.getConnection();
        dialog.dismiss();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    UserBillDao billDao = DaoFactory.getUserBillDao(connection);
                    UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
                    UserBill bill = billDao.queryForId(billId);
                    if (bill == null) {
                        return false;
                    }
                    Date paidOn = null;
                    for (Integer txnId : txnIds) {
                        if (txnId <= 0) {
                            continue;
                        }
                        UserTransaction txn = txnDao.queryForId(txnId);
                        if (txn == null) {
                            continue;
                        }
                        if (bill.getOffTransactionId() <= 0) {
                            bill.setOffTransactionId(txnId);
                        } else if (bill.getOffTransactionId() != txnId) {
                            bill.addDebitTxnId(txnId);
                        }
                        if (txn.getTxnDate() != null && (paidOn == null || txn.getTxnDate().after(paidOn))) {
                            paidOn = txn.getTxnDate();
                        }
                    }
                    bill.setStatus(UserBill.STATUS_INACTIVE);
                    bill.setPaymentDate(paidOn != null ? paidOn : new Date());
                    bill.setSynced(false);
                    bill.setDateModified(new Date());
                    billDao.update(bill);
                    return true;
                } catch (Exception e) {
                    Log.e("BillPaidMarker", "error marking bill " + billId + " paid", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean paid) {
                if (paid) {
                    activity.sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
                    activity.refreshView();
                } else {
                    Toast.makeText(activity, "Unable to mark the bill paid", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
        return true;
    }
}
