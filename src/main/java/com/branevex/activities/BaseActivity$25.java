/*
 * Drawer handler for the About entry: it logs an "About" event with source "Menu" and then calls
 * the activity's about method.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$25 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$25(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("About", bundle);
        activity.about();
        // Returns true unconditionally because about returns nothing to forward.
        return true;
    }

}
