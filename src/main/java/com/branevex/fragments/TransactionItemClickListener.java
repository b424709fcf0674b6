package com.branevex.fragments;

import android.view.View;

import com.branevex.db.model.SplitTransaction;

/** A shared expense of a person's month: its transaction, or the dialog to link one. */
class TransactionItemClickListener implements View.OnClickListener {

    private final SplitAccountTransactionsOfAMonthFragment fragment;
    private final SplitTransaction splitTransaction;

    TransactionItemClickListener(SplitAccountTransactionsOfAMonthFragment fragment, SplitTransaction splitTransaction) {
        this.fragment = fragment;
        this.splitTransaction = splitTransaction;
    }

    @Override
    public void onClick(View v) {
        SplitAccountTransactionsOfAMonthFragment.openTransaction(fragment, splitTransaction);
    }
}
