package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.UserTransaction;

/** A row of the latest transactions: the transaction to edit. */
class TxnClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;
    private final UserTransaction txn;

    TxnClickListener(PeriodCategoryFragment fragment, UserTransaction txn) {
        this.fragment = fragment;
        this.txn = txn;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
        intent.putExtra("txnId", txn.getId());
        intent.putExtra("source", "Summary Latest Transactions");
        fragment.startActivity(intent);
    }
}
