package com.branevex.dialog;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.BaseActivity;

/**
 * OK of the bill edit dialog: stores a changed amount or due date, and the screen shows it.
 */
final class BillSaveListener implements DialogInterface.OnClickListener {

    final EditUserBillDialogFragment fragment;

    BillSaveListener(EditUserBillDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BaseActivity activity = (BaseActivity) fragment.getActivity();
        try {
            EditUserBillDialogFragment.updateBill(fragment);
        } catch (NumberFormatException e) {
            if (activity != null) {
                android.widget.Toast.makeText(activity, "Invalid amount", android.widget.Toast.LENGTH_SHORT).show();
            }
            return;
        }
        dialog.dismiss();
        if (activity != null) {
            activity.sendBroadcast(new Intent("com.branevex.NEW_ALERTS"));
            activity.refreshView();
        }
    }
}
