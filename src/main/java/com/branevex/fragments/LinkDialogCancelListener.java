package com.branevex.fragments;

import android.content.DialogInterface;

/** Cancel of the link dialog. */
class LinkDialogCancelListener implements DialogInterface.OnClickListener {

    private final LinkTransactionDialog dialog;

    LinkDialogCancelListener(LinkTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
