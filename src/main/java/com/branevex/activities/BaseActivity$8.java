/*
 * Drawer menu action for bills. It logs a "Bills" event tagged with source "Menu", then returns
 * the result of starting the bill details activity.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$8 implements BaseActivity$DrawerItem$OnClickListener {
    final BaseActivity activity;

    BaseActivity$8(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public boolean onClick(BaseActivity$DrawerItem draweritem) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Bills", bundle);
        return activity.startBaseActivity(UserBillDetailsActivity.class);
    }
}
