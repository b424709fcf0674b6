package com.branevex.fragments;

import android.view.View;

import com.branevex.activities.SpendSummaryActivity;

/** The spend trend of the home screen: the spend analysis. */
class GraphClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    GraphClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodActivityStarter.start(fragment, SpendSummaryActivity.class, fragment.periodType,
                fragment.begDate, fragment.endDate, "Summary Trend");
    }
}
