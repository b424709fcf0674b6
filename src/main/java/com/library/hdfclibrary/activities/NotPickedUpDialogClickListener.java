/*
 * Handles a button of the alert it is given: it dismisses that alert, removes every view from
 * frmLinBody and finishes the activity.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

class NotPickedUpDialogClickListener
        implements DialogInterface.OnClickListener {

    private final AlertDialog didNotPickUpDialog;
    final LibraryMainActivity activity;

    NotPickedUpDialogClickListener(LibraryMainActivity activity, AlertDialog alertDialog) {
        this.activity = activity;
        didNotPickUpDialog = alertDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The alert is dismissed before finish, so its window closes while the activity is still
        // alive.
        didNotPickUpDialog.dismiss();
        activity.frmLinBody.removeAllViews();
        activity.finish();
    }
}
