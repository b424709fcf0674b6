package com.branevex.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The balance dialog's second input: shown in the SMS preview as it is typed.
 */
final class SecondInputWatcher implements TextWatcher {

    private final SMSBankingDialog dialog;

    SecondInputWatcher(SMSBankingDialog dialog) {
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
        dialog.smsTextSecondView.setText(s.toString().trim());
        dialog.clearError();
    }
}
