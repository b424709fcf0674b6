/*
 * Main-thread counterpart of CallMissedTimerTask. It dismisses the join dialog, and only while the
 * shared join-dialog flag is still set does it clear the flag and show a "Call Missed" notice. The
 * OK button on that notice is handled by CallMissedOkListener.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;

import com.library.hdfclibrary.common.CommonValues;

class CallMissedDialogRunnable implements Runnable  {
    final CallMissedTimerTask task;

    CallMissedDialogRunnable(CallMissedTimerTask callMissedTimerTask) {
        this.task = callMissedTimerTask;
    }

    @Override
    public void run() {

        task.activity.conferenceJoinDialog.dismiss();

        if (CommonValues.isJoinDialog) {

            // Clearing the flag first keeps this runnable and AgentMissedDialogRunnable from both
            // showing a notice.
            CommonValues.isJoinDialog = false;

            AlertDialog alrtDialog = new AlertDialog.Builder(task.activity).create();
            alrtDialog.setTitle("Call Missed");
            alrtDialog.setMessage("Sorry, the agent has missed the call");
            // With cancel and touch-outside cancel both off, OK is the only user action that
            // closes the notice, and that runs the listener's cleanup.
            alrtDialog.setCancelable(false);
            alrtDialog.setCanceledOnTouchOutside(false);
            alrtDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new CallMissedOkListener(this,alrtDialog));
            alrtDialog.show();
        }
    }
}
