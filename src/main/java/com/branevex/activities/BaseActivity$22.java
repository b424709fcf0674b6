/*
 * Drawer handler for the Facebook entry: it logs a "Facebook" event with source "Menu" and then
 * calls connect with 1.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$22 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$22(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Facebook", bundle);
        // The argument 1 is what separates this handler from the Twitter one, which passes 2.
        activity.connect(1);
        return true;
    }

}
