package com.branevex.fragments;

import android.view.View;

/** The budget half ring: the budget to edit. */
class BudgetInfoClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    BudgetInfoClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PeriodCategoryFragment.showSetBudgetDialog(fragment);
    }
}
