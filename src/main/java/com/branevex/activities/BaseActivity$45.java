/*
 * Click listener that toggles the activity's rbPersonalAccounts button, so tapping its view flips
 * that control.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$45 implements View.OnClickListener {
    BaseActivity$45(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(android.view.View view) {
        activity.rbPersonalAccounts.toggle();
    }

}
