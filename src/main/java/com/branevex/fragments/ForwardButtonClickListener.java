package com.branevex.fragments;

import android.view.View;
import android.widget.Button;

/**
 * "Forward" of the cash forward dialog: forwards the amount entered, or, when it is more than the
 * cash available, shows the error and keeps the dialog open.
 */
final class ForwardButtonClickListener implements View.OnClickListener {

    final CashForwardDialog dialog;
    final Button button;

    ForwardButtonClickListener(CashForwardDialog dialog, Button button) {
        this.dialog = dialog;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (dialog.cashAmount > dialog.maxCashForward) {
            dialog.errorView.setText("You can forward at most " + dialog.currencyPrefix + dialog.maxCashForward);
            dialog.errorView.setVisibility(View.VISIBLE);
            return;
        }
        CashForwardDialog.forwardCash(dialog);
    }
}
