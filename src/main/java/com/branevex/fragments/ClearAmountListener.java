package com.branevex.fragments;

import android.view.View;

/**
 * The clear icon of the cash forward dialog empties the amount, leaving the rupee prefix.
 */
final class ClearAmountListener implements View.OnClickListener {

    final CashForwardDialog dialog;

    ClearAmountListener(CashForwardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.amountInput.setText(dialog.currencyPrefix);
        dialog.amountInput.setSelection(dialog.amountInput.getText().length());
    }
}
