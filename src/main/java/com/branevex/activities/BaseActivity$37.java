/*
 * Confirm handler for a full reset: it rebuilds the database, clears preferences, records
 * use_bundled_data as false, then relaunches LauncherActivity and finishes this activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.Utils;

class BaseActivity$37 implements DialogInterface.OnClickListener {
    BaseActivity$37(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((dialog != null)) {
            dialog.dismiss();
        }
        activity.getHelper().recreateDatabase();
        Utils.clearPrefs(activity);
        // Written after clearPrefs, otherwise the clear would wipe this value too.
        Utils.putBoolean(activity, "use_bundled_data", false);
        Intent intent = new android.content.Intent(activity, com.branevex.activities.LauncherActivity.class);
        // NEW_TASK with CLEAR_TOP makes the relaunch start from LauncherActivity instead of
        // stacking on the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

}
