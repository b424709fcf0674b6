package com.branevex.fragments;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

/**
 * Cancel of the mark paid dialog: the bill stays as it is.
 */
final class BillCancelClickListener implements DialogInterface.OnClickListener {

    final BillPaidMarkerDialog dialog;

    BillCancelClickListener(BillPaidMarkerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        if (dialog.getActivity() instanceof BaseActivity) {
            ((BaseActivity) dialog.getActivity()).logEventCancelled("Mark Bill Paid");
        }
    }
}
