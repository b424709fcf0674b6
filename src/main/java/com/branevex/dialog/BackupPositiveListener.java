package com.branevex.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.branevex.services.BackupRestoreService;

/**
 * "Ok" of the backup dialog: starts the backup in BackupRestoreService, which shows its progress
 * as a notification. Without a valid user it only closes the dialog.
 */
final class BackupPositiveListener implements DialogInterface.OnClickListener {

    private final BackupDialogFragment fragment;

    BackupPositiveListener(BackupDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.hasNoValidUser || fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().startService(new Intent(fragment.getActivity(), BackupRestoreService.class));
        Toast.makeText(fragment.getActivity(), "Backup started", Toast.LENGTH_SHORT).show();
    }
}
