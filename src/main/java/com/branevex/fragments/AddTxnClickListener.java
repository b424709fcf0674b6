package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.AddNeoTransactionActivity;

/** The add button of the latest transactions: a new transaction. */
class AddTxnClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    AddTxnClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("source", "Summary Latest Transactions");
        fragment.startActivity(intent);
    }
}
