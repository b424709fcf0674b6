package com.branevex.fragments;

import android.view.View;

/**
 * Closes the SMS-banking-not-enabled screen, back to the screen before it.
 */
class RemoveSmsLinkClickListener implements View.OnClickListener {

    private final NoDataFragmentNoSmsLinkPresent fragment;

    RemoveSmsLinkClickListener(NoDataFragmentNoSmsLinkPresent fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.activity != null) {
            fragment.activity.onBackPressed();
        }
    }
}
