/*
 * Drawer handler for the Share entry: it logs a "Share" event with source "Menu" and then asks the
 * activity to run its share flow.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$14 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$14(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Share", bundle);
        activity.share();
        // Returns true whatever share did, since share gives back no result to forward.
        return true;
    }

}
