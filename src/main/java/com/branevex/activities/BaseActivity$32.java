/*
 * Runnable that backs up data using the activity's context, database connection and user field,
 * passing null as the last argument.
 */
package com.branevex.activities;

import com.branevex.utils.BackupTransfer;

class BaseActivity$32 implements Runnable {
    BaseActivity$32(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void run() {
        BackupTransfer.backup(activity.context, activity.getConnection(), activity.user, null);
    }

}
