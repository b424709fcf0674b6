/*
 * Menu item listener whose click toggles the navigation drawer; the view and string go straight to
 * BaseActivity$MenuItemListener's constructor.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$43 extends BaseActivity$MenuItemListener {
    BaseActivity$43(com.branevex.activities.BaseActivity activity, View view, String s) {
        super(view, s);
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(android.view.View v) {
        activity.toggleNavigationDrawer();
    }

}
