package com.branevex.fragments;

import android.view.View;

/**
 * The "missed call" option of the balance dialog: shows the number to call.
 */
final class MissedCallClickListener implements View.OnClickListener {

    private final SMSBankingDialog dialog;

    MissedCallClickListener(SMSBankingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.clearError();
        dialog.showCallPanel();
    }
}
