/*
 * Drawer handler for the Export entry: it logs an "Export" event with source "Menu" and then
 * starts the activity's export flow.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$17 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$17(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Export", bundle);
        activity.launchExport();
        // Returns true unconditionally because launchExport returns nothing to forward.
        return true;
    }

}
