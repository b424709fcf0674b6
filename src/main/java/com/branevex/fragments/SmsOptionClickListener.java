package com.branevex.fragments;

import android.view.View;

/**
 * The "SMS" option of the balance dialog: shows the SMS to send and its inputs.
 */
final class SmsOptionClickListener implements View.OnClickListener {

    private final SMSBankingDialog dialog;

    SmsOptionClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearError();
        SMSBankingDialog.openSmsPanel(dialog, dialog.bank, dialog.userAccount, dialog.smsTemplate, dialog.userAccounts);
    }
}
