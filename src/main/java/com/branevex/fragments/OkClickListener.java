package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * OK of the mark paid dialog as the builder wires it; once the dialog shows,
 * PositiveButtonClickListener takes the button over so that nothing ticked keeps it open.
 */
final class OkClickListener implements DialogInterface.OnClickListener {

    final BillPaidMarkerDialog dialog;

    OkClickListener(BillPaidMarkerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        PositiveButtonClickListener.markPaid(dialog);
    }
}
