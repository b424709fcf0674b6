/*
 * Drawer handler for the Twitter entry: it logs a "Twitter" event with source "Menu" and then
 * calls connect with 2.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$23 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$23(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Twitter", bundle);
        // The argument 2 is what separates this handler from the Facebook one, which passes 1.
        activity.connect(2);
        return true;
    }

}
