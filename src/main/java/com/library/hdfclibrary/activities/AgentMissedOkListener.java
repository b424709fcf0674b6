package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;

/**
 * OK on the agent-missed notice: the attempt is over, so the call screen closes.
 */
class AgentMissedOkListener implements DialogInterface.OnClickListener {

    private final AlertDialog agentMissedDialog;
    final AgentMissedDialogRunnable runnable;

    AgentMissedOkListener(AgentMissedDialogRunnable agentMissedDialogRunnable, AlertDialog agentMissedDialog) {
        this.runnable = agentMissedDialogRunnable;
        this.agentMissedDialog = agentMissedDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        agentMissedDialog.dismiss();
        CommonValues.isTryingToConnect = false;
        runnable.task.activity.frmLinBody.removeAllViews();
        runnable.task.activity.finish();
    }
}
