/*
 * Drawer handler for the Settings entry: it logs a "Settings" event with source "Menu" and then
 * calls the activity's openSettings.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$16 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$16(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Settings", bundle);
        activity.openSettings();
        // Returns true unconditionally because openSettings returns nothing to forward.
        return true;
    }

}
