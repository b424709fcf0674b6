package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "OK" of the balance dialog as the builder sets it; onStart puts DialogStartClickListener on the
 * button instead, so that a wrong input keeps the dialog open. Both do the same.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final SMSBankingDialog dialog;

    ConfirmClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        new DialogStartClickListener(dialog).onClick(null);
    }
}
