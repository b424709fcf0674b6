/*
 * Runnable that registers the install through a BaseClient built from the activity's context and a
 * null second argument.
 */
package com.branevex.activities;

import com.branevex.client.BaseClient;

class BaseActivity$33 implements Runnable {
    BaseActivity$33(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void run() {
        try {
            BaseClient baseClient = new BaseClient(activity.context, null);
            baseClient.registerInstall();
            return;
        } catch (Exception exception) {
            return;
        }
    }

}
