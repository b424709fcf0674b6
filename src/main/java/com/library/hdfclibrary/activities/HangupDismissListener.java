/*
 * Click handler for the hang-up dialog raised from SocketBroadcastReceiver. It closes that dialog
 * and sets the shared agentPickedUp flag to false.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;

class HangupDismissListener implements DialogInterface.OnClickListener {
    private final AlertDialog hangupDialog;
    final LibraryMainActivity.SocketBroadcastReceiver receiver;

    HangupDismissListener(LibraryMainActivity.SocketBroadcastReceiver socketBroadcastReceiver, AlertDialog hangupUserDialog) {
        this.receiver = socketBroadcastReceiver;
        this.hangupDialog = hangupUserDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.hangupDialog.dismiss();
        // The flag is reset whichever button index was passed in, and only after the dialog has
        // been dismissed.
        CommonValues.agentPickedUp = false;
    }
}
