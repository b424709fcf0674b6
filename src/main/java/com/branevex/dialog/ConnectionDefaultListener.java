package com.branevex.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * Used for a connection dialog button that was given no listener: "Settings" (the negative
 * button) opens the wireless settings, "Ignore" just closes the dialog.
 */
class ConnectionDefaultListener implements DialogInterface.OnClickListener {

    private final ConnectionDialogFragment fragment;

    ConnectionDefaultListener(ConnectionDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == DialogInterface.BUTTON_NEGATIVE && fragment.getActivity() != null) {
            fragment.getActivity().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
