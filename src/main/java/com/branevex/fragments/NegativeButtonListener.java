package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Add Account" on the found-account dialog: back to the bank list to ask another bank.
 */
class NegativeButtonListener implements DialogInterface.OnClickListener {

    private final NoDataFragmentSelectBank fragment;

    NegativeButtonListener(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.activity != null) {
            fragment.activity.logEvent("No Data - Add Another Account");
        }
    }
}
