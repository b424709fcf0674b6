/*
 * Dialog button handler that starts a check for new SMS messages through the activity, ignoring
 * which button and dialog fired.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class BaseActivity$27 implements DialogInterface.OnClickListener {
    BaseActivity$27(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.checkNewSMSs();
    }

}
