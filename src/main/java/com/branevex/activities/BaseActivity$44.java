/*
 * Click listener that toggles the activity's rbAllAccounts button, so tapping its view flips that
 * control.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$44 implements View.OnClickListener {
    BaseActivity$44(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(android.view.View view) {
        activity.rbAllAccounts.toggle();
    }

}
