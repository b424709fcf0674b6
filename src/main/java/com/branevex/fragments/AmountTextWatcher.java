package com.branevex.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Reads the amount typed in the cash forward dialog: the digits after the rupee prefix. The
 * prefix is put back when it was erased, and an amount above the cash available shows the error.
 */
final class AmountTextWatcher implements TextWatcher {

    final CashForwardDialog dialog;
    private boolean editing;

    AmountTextWatcher(CashForwardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editing) {
            return;
        }
        String text = s.toString();
        String digits = text.replaceAll("[^0-9]", "");
        // more digits than an int holds count as more than any cash available
        if (digits.length() > 9) {
            dialog.cashAmount = Integer.MAX_VALUE;
        } else {
            dialog.cashAmount = digits.length() > 0 ? Integer.parseInt(digits) : 0;
        }
        if (!text.startsWith(dialog.currencyPrefix)) {
            editing = true;
            s.replace(0, s.length(), dialog.currencyPrefix + digits);
            editing = false;
            dialog.amountInput.setSelection(dialog.amountInput.getText().length());
        }
        if (dialog.cashAmount > dialog.maxCashForward) {
            dialog.errorView.setText("You can forward at most " + dialog.currencyPrefix + dialog.maxCashForward);
            dialog.errorView.setVisibility(View.VISIBLE);
        } else {
            dialog.errorView.setVisibility(View.GONE);
        }
    }
}
