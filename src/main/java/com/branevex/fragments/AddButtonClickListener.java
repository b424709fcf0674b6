package com.branevex.fragments;

import android.view.View;

/** The add button of a person's split account: a new transaction. */
class AddButtonClickListener implements View.OnClickListener {

    private final SplitAccountTransactionsFragment fragment;

    AddButtonClickListener(SplitAccountTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.addTxn(v);
    }
}
