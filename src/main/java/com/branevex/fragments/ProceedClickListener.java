package com.branevex.fragments;

import android.view.View;

/**
 * Proceed on the bank questions: goes where the answers lead.
 */
class ProceedClickListener implements View.OnClickListener {

    private final NoDataFragmentIsBankPresent fragment;

    ProceedClickListener(NoDataFragmentIsBankPresent fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onProceed();
    }
}
