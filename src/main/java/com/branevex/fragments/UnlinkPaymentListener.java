package com.branevex.fragments;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;

import java.util.Date;

/**
 * "Unlink Now": the payment no longer pays the bill. A bill left without any payment is due
 * again. The history is then loaded again.
 */
final class UnlinkPaymentListener implements DialogInterface.OnClickListener {

    final UserBillsHistoryFragment fragment;
    private final UserTransaction transaction;

    UnlinkPaymentListener(UserBillsHistoryFragment fragment, UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    /** The bill without the payment; exposed for the unlink task. */
    static void unlink(UserBill bill, int txnId) {
        if (bill.getOffTransactionId() == txnId) {
            bill.setOffTransactionId(0);
        }
        if (StringUtils.isNotEmpty(bill.getDebitTxnList())) {
            StringBuilder kept = new StringBuilder();
            for (String id : bill.getDebitTxnList().split(",")) {
                if (!id.trim().equals(String.valueOf(txnId)) && id.trim().length() > 0) {
                    if (kept.length() > 0) {
                        kept.append(',');
                    }
                    kept.append(id.trim());
                }
            }
            bill.setDebitTxnList(kept.length() > 0 ? kept.toString() : null);
        }
        if (bill.getOffTransactionId() <= 0 && StringUtils.isEmpty(bill.getDebitTxnList())) {
            bill.setStatus(bill.getDueDate() != null && bill.getDueDate().before(new Date())
                    ? UserBill.STATUS_OVERDUE : UserBill.STATUS_ACTIVE);
            bill.setPaymentDate(null);
        }
        bill.setSynced(false);
        bill.setDateModified(new Date());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        final UserBill bill = fragment.currentBill;
        if (bill == null || transaction == null) {
            return;
        }
        final ConnectionSource connection = fragment.getConnection();
        final int txnId = transaction.getId();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    unlink(bill, txnId);
                    DaoFactory.getUserBillDao(connection).update(bill);
                } catch (Exception e) {
                    Log.e("UnlinkPayment", "error unlinking payment " + txnId + " from bill " + bill.getId(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (fragment.getActivity() != null) {
                    fragment.refresh();
                }
            }
        }.execute();
    }
}
