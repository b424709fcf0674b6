package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * The connection dialog's positive button: opens the network settings.
 */
final class ConnectionPositiveListener implements DialogInterface.OnClickListener {

    final UserBillsHistoryFragment fragment;

    ConnectionPositiveListener(UserBillsHistoryFragment fragment) {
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
