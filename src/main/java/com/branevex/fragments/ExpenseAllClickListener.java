package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Expense All" of the cash forward dialog: nothing is forwarded and the whole amount is booked
 * as spent in the month it was left in.
 */
final class ExpenseAllClickListener implements DialogInterface.OnClickListener {

    final CashForwardDialog dialog;

    ExpenseAllClickListener(CashForwardDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.cashAmount = 0;
        CashForwardDialog.forwardCash(dialog);
    }
}
