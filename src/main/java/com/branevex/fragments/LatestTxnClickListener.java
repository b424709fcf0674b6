package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.ExpenseTransactionActivity;

/** The latest transactions card: all the spends of the period. */
class LatestTxnClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    LatestTxnClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodActivityStarter.start(fragment, ExpenseTransactionActivity.class, fragment.periodType,
                fragment.begDate, fragment.endDate, "Summary Latest Transactions");
    }
}
