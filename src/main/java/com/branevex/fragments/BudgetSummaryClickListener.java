package com.branevex.fragments;

import android.view.View;

/** The safe-to-spend ring: the budget to edit. */
class BudgetSummaryClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    BudgetSummaryClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodCategoryFragment.showSetBudgetDialog(fragment);
    }
}
