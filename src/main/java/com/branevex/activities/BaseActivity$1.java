/*
 * Click listener that hands every click on its view to the owning activity's clickCounter method,
 * ignoring the clicked view itself.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$1 implements View.OnClickListener {
    BaseActivity$1(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(android.view.View view) {
        activity.clickCounter();
    }

}
