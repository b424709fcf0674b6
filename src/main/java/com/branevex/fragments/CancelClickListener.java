package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Cancel" of the balance dialog: closes it.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    private final SMSBankingDialog dialog;

    CancelClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismissProgress();
        d.dismiss();
    }
}
