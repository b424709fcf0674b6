/*
 * Handles OK on the call-missed notice. It closes the notice, empties the activity's body
 * container and finishes the activity, which it reaches through the runnable that built the
 * dialog.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

class CallMissedOkListener implements DialogInterface.OnClickListener {

    private final AlertDialog didNotPickUpDialog;
    final CallMissedDialogRunnable runnable;

    CallMissedOkListener(CallMissedDialogRunnable callMissedDialogRunnable, AlertDialog didNotPickUpDialog) {
        this.runnable = callMissedDialogRunnable;
        this.didNotPickUpDialog = didNotPickUpDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        didNotPickUpDialog.dismiss();
        // The body is emptied before finish() is called. finish() only asks for the activity to
        // close; it does not close it at once.
        runnable.task.activity.frmLinBody.removeAllViews();
        runnable.task.activity.finish();

    }
}
