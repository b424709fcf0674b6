package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * "Settings" of the settings' connection dialog: closes it and opens the network settings.
 */
final class ConnectionDialogCancelListener implements DialogInterface.OnClickListener {

    private final SettingsFragment fragment;

    ConnectionDialogCancelListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.getActivity() != null) {
            fragment.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
