package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.ExpenseTransactionActivity;
import com.branevex.utils.PeriodUtils;

/** The details of the selected period: its spends. */
class PeriodDetailsClickListener implements View.OnClickListener {

    private final TrendFragment fragment;

    PeriodDetailsClickListener(TrendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodActivityStarter.start(fragment, ExpenseTransactionActivity.class, fragment.periodType,
                fragment.selectedPeriod, PeriodUtils.getPeriodEnd(fragment.periodType, fragment.selectedPeriod),
                "Trend");
    }
}
