/*
 * Runs when OK is pressed on the end-of-conference alert that CallMessageHandler builds. It clears
 * shared call state in CommonValues, reports the end with a CallEndAsyncTask marked "ended", and
 * finishes the activity.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.webservices.CallEndAsyncTask;

class CallEndDialogClickListener implements
        DialogInterface.OnClickListener {

    final CallMessageHandler handler;

    CallEndDialogClickListener(CallMessageHandler callMessageHandler) {
        this.handler = callMessageHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CommonValues.endCall = 1;
        CommonValues.activeConference = false;
        CommonValues.chatItemChange = 0;
        CommonValues.chatboxmessage = 1;
        CommonValues.lastSeen = "";
        // A failure to start the report is only printed, so the activity still finishes below.
        try {
            new CallEndAsyncTask(handler.activity, "ended").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.activity.finish();
    }
}
