/*
 * Cancel handler for the rebuild-bills prompt: it dismisses the dialog and logs the cancellation.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class BaseActivity$31 implements DialogInterface.OnClickListener {
    BaseActivity$31(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((dialog != null)) {
            // Both steps sit inside the null check, so a null dialog also skips the cancellation
            // log.
            dialog.dismiss();
            activity.logEventCancelled("Recreate Bills");
        }
    }

}
