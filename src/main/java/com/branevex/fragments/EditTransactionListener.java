package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

/**
 * "No, Edit Transaction": opens the payment transaction for editing.
 */
final class EditTransactionListener implements DialogInterface.OnClickListener {

    final UserBillsHistoryFragment fragment;
    private final UserTransaction transaction;

    EditTransactionListener(UserBillsHistoryFragment fragment, UserTransaction transaction) {
        this.fragment = fragment;
        this.transaction = transaction;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.getActivity() != null && transaction != null) {
            Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
            intent.putExtra("txnId", transaction.getId());
            intent.putExtra("source", "Bill History");
            fragment.startActivity(intent);
        }
    }
}
