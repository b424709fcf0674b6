/*
 * Confirms ending the call from the end-call dialog. It stops the activity's message handler,
 * disables both dialog buttons, uninitializes the conference, reports the end with a
 * CallEndAsyncTask marked "ended", and replaces the body with the thank-you view.
 */
package com.library.hdfclibrary.activities;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.webservices.CallEndAsyncTask;

class ConfirmEndCallListener implements View.OnClickListener {

    private final Button cancelButton;
    private final Button okButton;
    final LibraryMainActivity activity;

    ConfirmEndCallListener(LibraryMainActivity activity, Button bcancel, Button bok){
        this.activity = activity;
        this.cancelButton = bcancel;
        this.okButton = bok;
    }

    public void onClick(View v) {
        try {
            // Queued messages and callbacks are removed before the handler field is nulled, so no
            // pending event runs after the call is torn down.
            activity.message_handler.removeCallbacksAndMessages(null);
            activity.message_handler = null;
            // Both buttons are disabled so neither can start this teardown or the dismiss again.
            cancelButton.setEnabled(false);
            okButton.setEnabled(false);
            LibraryMainActivity.__menuToShow = false;
            CommonValues.isTryingToConnect = false;
            CommonValues.activeConference = false;
            LibraryMainActivity.app.uninitialize();
            activity.alertDialog_endCall.dismiss();
            new CallEndAsyncTask(activity, "ended").execute();
            CommonValues.agentPickedUp = false;
            // Both branches clear frmLinBody and show the thank-you view at index 0. The text
            // branch clears isTextChat, and the other branch first forces portrait orientation.
            if (CommonValues.isTextChat) {
                CommonValues.isTextChat = false;
                activity.frmLinBody.removeAllViews();
                activity.frmLinBody.addView(activity.getCallEndThankYouView(), 0);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.frmLinBody.removeAllViews();
                activity.frmLinBody.addView(activity.getCallEndThankYouView(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
