package com.branevex.dialog;

import android.content.DialogInterface;

/**
 * "Cancel" of the backup dialog: closes it.
 */
final class BackupNegativeListener implements DialogInterface.OnClickListener {

    private final BackupDialogFragment fragment;

    BackupNegativeListener(BackupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
