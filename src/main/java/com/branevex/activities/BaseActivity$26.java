/*
 * Single-choice listener for the refresh-SMS dialog: each tap logs the picked index and stores it
 * in the activity's selectedOptionForRefreshSms field.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.util.Log;

class BaseActivity$26 implements DialogInterface.OnClickListener {
    BaseActivity$26(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Log.e("WhizLib", new StringBuilder().append("setSingleChoiceItems, which: ").append(which).toString());
        // Overwrites any earlier pick; indexes count from zero, so tapping the third option stores
        // 2.
        activity.selectedOptionForRefreshSms = which;
    }

}
