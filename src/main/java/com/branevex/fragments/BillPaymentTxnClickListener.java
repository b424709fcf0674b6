package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.UserTransaction;

/**
 * A payment row of a paid bill: asks whether to unlink the payment or edit the transaction.
 */
final class BillPaymentTxnClickListener implements View.OnClickListener {

    final UserBillsHistoryFragment fragment;
    private final UserTransaction transaction;

    BillPaymentTxnClickListener(UserBillsHistoryFragment fragment, UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.createUnlinkDialog(transaction).show();
        }
    }
}
