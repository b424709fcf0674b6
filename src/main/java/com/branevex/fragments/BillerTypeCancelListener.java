package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * Cancel of the bill type picker: closes it, choosing nothing.
 */
final class BillerTypeCancelListener implements DialogInterface.OnClickListener {

    final SelectBillerTypeDialog dialog;

    BillerTypeCancelListener(SelectBillerTypeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.billerType = null;
        dialog.dismiss();
    }
}
