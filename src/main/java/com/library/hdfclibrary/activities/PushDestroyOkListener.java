package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;

/**
 * Runs after the end-call dialog. It does not finish the activity; it leaves the thank-you view
 * showing.
 */
class PushDestroyOkListener implements DialogInterface.OnClickListener {

    private final AlertDialog alrtDialog;
    final PushReceiver receiver;

    PushDestroyOkListener(PushReceiver pushReceiver, AlertDialog alrtDialog) {
        this.receiver = pushReceiver;
        this.alrtDialog = alrtDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        alrtDialog.dismiss();

        // A call that was only ringing never reached a conference, so only the flag is cleared.
        // Otherwise the conference is uninitialized.
        if (CommonValues.isDirectCallRinging) {
            CommonValues.isDirectCallRinging = false;
        } else {
            // uninitialize the conference upon receiving the destroy
            LibraryMainActivity.app.uninitialize();
        }

        CommonValues.callId = "na";
        receiver.activity.frmLinBody.removeAllViews();
        // All body views are removed first, so the thank-you view is the only child, at index 0.
        receiver.activity.frmLinBody.addView(
                receiver.activity.getCallEndThankYouView(), 0);

    }
}
