package com.branevex.dialog;

import android.content.DialogInterface;

import com.branevex.activities.BaseActivity;

/**
 * Cancel of the bill edit dialog: nothing is stored.
 */
final class BillCancelListener implements DialogInterface.OnClickListener {

    final EditUserBillDialogFragment fragment;

    BillCancelListener(EditUserBillDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.getActivity() instanceof BaseActivity) {
            ((BaseActivity) fragment.getActivity()).logEventCancelled("Edit Bill");
        }
    }
}
