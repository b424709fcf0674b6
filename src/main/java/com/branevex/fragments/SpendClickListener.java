package com.branevex.fragments;

import android.view.View;

/** The spend card: the spend of the period by category. */
class SpendClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    SpendClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openCategoryActivity();
    }
}
