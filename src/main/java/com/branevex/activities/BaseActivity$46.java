/*
 * Click handler that toggles the business-accounts button of the activity, which hands the choice
 * to that button's own checked-change handling.
 */
package com.branevex.activities;

import android.view.View;
import android.view.View.OnClickListener;

class BaseActivity$46 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$46(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public void onClick(View v) {
        activity.rbBusinessAccounts.toggle();
    }
}
