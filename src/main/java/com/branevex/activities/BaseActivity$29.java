/*
 * Dialog button handler that only dismisses the dialog it was fired for; unlike some siblings it
 * does not null-check it.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class BaseActivity$29 implements DialogInterface.OnClickListener {
    BaseActivity$29(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
