package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * Update, until the dialog is shown and SubmitClickListener takes the button over so that a
 * failed update keeps the dialog open.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {

    private final ChangeMVAccountEmailDialog dialog;

    PositiveClickListener(ChangeMVAccountEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        new SubmitClickListener(dialog).onClick(null);
    }
}
