package com.branevex.fragments;

import android.content.DialogInterface;

/** Cancel of the link dialog. */
class CancelClickListener2 implements DialogInterface.OnClickListener {

    private final LinkTransactionDialog dialog;

    CancelClickListener2(LinkTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
