package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.CashTransactionsActivity;

/** The cash card: the cash transactions of the period. */
class CashWdlClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    CashWdlClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodActivityStarter.start(fragment, CashTransactionsActivity.class, fragment.periodType,
                fragment.begDate, fragment.endDate, "Summary Cash Card");
    }
}
