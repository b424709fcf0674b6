package com.branevex.fragments;

import android.view.View;

/**
 * Closes the link-your-phone screen, back to the screen before it.
 */
class RemovePhoneLinkClickListener implements View.OnClickListener {

    private final NoDataFragmentLinkPhoneToBank fragment;

    RemovePhoneLinkClickListener(NoDataFragmentLinkPhoneToBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.activity != null) {
            fragment.activity.onBackPressed();
        }
    }
}
