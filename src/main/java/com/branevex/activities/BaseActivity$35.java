/*
 * Confirm handler that dismisses the dialog if present and then sends the REPROCESS_MESSAGES
 * broadcast through the activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;

class BaseActivity$35 implements DialogInterface.OnClickListener {
    BaseActivity$35(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((dialog != null)) {
            dialog.dismiss();
        }
        Intent intent = new android.content.Intent("com.branevex.REPROCESS_MESSAGES");
        // Sent after dismissal, and even when the dialog was null.
        activity.sendBroadcast(intent);
    }

}
