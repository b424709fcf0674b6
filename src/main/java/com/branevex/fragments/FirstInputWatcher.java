package com.branevex.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The balance dialog's first input: shown in the SMS preview as it is typed.
 */
final class FirstInputWatcher implements TextWatcher {

    private final SMSBankingDialog dialog;

    FirstInputWatcher(SMSBankingDialog dialog) {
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
        dialog.smsTextFirstView.setText(s.toString().trim());
        dialog.clearError();
    }
}
