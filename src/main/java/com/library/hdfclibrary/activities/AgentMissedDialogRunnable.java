/*
 * Runs on the main thread once the agent-missed timer fires. It closes the join dialog, and if the
 * shared join-dialog flag is still set it shows a notice naming the agent who missed the call. The
 * notice cannot be dismissed by back or by touching outside it, so its OK button, handled by
 * AgentMissedOkListener, is the only user action that closes it.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;

import com.library.hdfclibrary.common.CommonValues;

class AgentMissedDialogRunnable implements Runnable  {

    final AgentMissedTimerTask task;

    AgentMissedDialogRunnable(AgentMissedTimerTask agentMissedTimerTask) {
        this.task = agentMissedTimerTask;
    }

    @Override
    public void run() {

        // The join dialog is dismissed before the flag is checked, so it closes even when no
        // notice follows.
        task.activity.conferenceJoinDialog.dismiss();

        if (CommonValues.isJoinDialog) {

            // The flag is cleared before the notice is built. A later run of this runnable, or of
            // CallMissedDialogRunnable, which checks the same flag, then shows no second notice.
            CommonValues.isJoinDialog = false;

            AlertDialog alrtDialog = new AlertDialog.Builder(task.activity).create();
            alrtDialog.setTitle("Northwind Finance");
            alrtDialog.setMessage(CommonValues.agentName + " has missed the call");
            alrtDialog.setCancelable(false);
            alrtDialog.setCanceledOnTouchOutside(false);
            alrtDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new AgentMissedOkListener(this,alrtDialog));
            // if something goes wrong (e.g. Bad Token exception, show dialog will fail)
            try {
                alrtDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
