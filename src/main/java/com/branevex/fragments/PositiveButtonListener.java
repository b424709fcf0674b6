package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Done" on the found-account dialog: the flow ends on the summary with the refreshed balance.
 */
class PositiveButtonListener implements DialogInterface.OnClickListener {

    private final NoDataFragmentSelectBank fragment;

    PositiveButtonListener(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.activity != null) {
            fragment.activity.logEvent("No Data - Account Found Done");
        }
        NoDataSummaryLauncher.finishFlow(fragment.activity, "PROPERTY_NODATAFLOW_BALANCE_REFRESHED");
    }
}
