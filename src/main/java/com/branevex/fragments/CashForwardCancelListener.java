package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

/**
 * "Cancel" of the cash forward dialog: closes it, storing nothing.
 */
final class CashForwardCancelListener implements DialogInterface.OnClickListener {

    final CashForwardDialog dialog;

    CashForwardCancelListener(CashForwardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        if (dialog.getActivity() instanceof BaseActivity) {
            ((BaseActivity) dialog.getActivity()).logEventCancelled("Forward Cash Action");
        }
    }
}
