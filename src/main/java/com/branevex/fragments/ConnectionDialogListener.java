package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Ignore" of the settings' connection dialog: closes it.
 */
final class ConnectionDialogListener implements DialogInterface.OnClickListener {

    private final SettingsFragment fragment;

    ConnectionDialogListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
