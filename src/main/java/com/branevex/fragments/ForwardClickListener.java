package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Forward" of the cash forward dialog, as the dialog builder wires it. Once the dialog is shown
 * ForwardButtonClickListener takes the button over, so that a wrong amount keeps it open.
 */
final class ForwardClickListener implements DialogInterface.OnClickListener {

    final CashForwardDialog dialog;

    ForwardClickListener(CashForwardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (dialog.cashAmount <= dialog.maxCashForward) {
            CashForwardDialog.forwardCash(dialog);
        }
    }
}
