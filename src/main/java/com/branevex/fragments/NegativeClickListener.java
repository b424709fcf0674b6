package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * Cancel: the email stays as it is.
 */
class NegativeClickListener implements DialogInterface.OnClickListener {

    private final ChangeMVAccountEmailDialog dialog;

    NegativeClickListener(ChangeMVAccountEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.selectedEmail = null;
        d.dismiss();
    }
}
