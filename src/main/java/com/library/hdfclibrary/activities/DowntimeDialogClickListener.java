/*
 * Handles the button of the alert it is given. It closes that dialog, sets the shared start time,
 * end time and downtime reason to empty strings, then finishes the activity.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;

class DowntimeDialogClickListener implements DialogInterface.OnClickListener {

    private final AlertDialog downTimeDialog;
    final LibraryMainActivity activity;

    DowntimeDialogClickListener(LibraryMainActivity activity, AlertDialog downtimeDialog) {
        this.activity = activity;
        this.downTimeDialog = downtimeDialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        downTimeDialog.dismiss();
        CommonValues.startTime = "";
        CommonValues.endTime = "";
        CommonValues.downTimeReason = "";
        // The fields are cleared before finish, so they are already empty even if finish throws.
        try {
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
