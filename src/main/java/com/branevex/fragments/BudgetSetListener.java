package com.branevex.fragments;

import com.branevex.dialog.SetBudgetDialogFragment;

/** A new budget: the spend card reloads to show what is left of it. */
class BudgetSetListener implements SetBudgetDialogFragment.OnBudgetSetListener {

    private final PeriodCategoryFragment fragment;

    BudgetSetListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBudgetSet(int budget) {
        fragment.refresh();
    }
}
