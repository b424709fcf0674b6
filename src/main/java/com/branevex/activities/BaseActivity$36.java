/*
 * Dialog button handler that dismisses the dialog and does nothing else; a null dialog is simply
 * ignored.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class BaseActivity$36 implements DialogInterface.OnClickListener {
    BaseActivity$36(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((dialog != null)) {
            dialog.dismiss();
        }
    }

}
