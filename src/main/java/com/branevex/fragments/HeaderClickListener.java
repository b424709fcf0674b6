package com.branevex.fragments;

import android.view.View;

/** The header of the top categories: every category of the period. */
class HeaderClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;

    HeaderClickListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openCategoryActivity();
    }
}
