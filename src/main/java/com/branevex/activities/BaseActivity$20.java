/*
 * Drawer handler for the FAQ entry: it logs an "FAQ" event with source "Menu", then opens
 * FAQActivity through startBaseActivity.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$20 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$20(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("FAQ", bundle);
        // The boolean from startBaseActivity is passed back unchanged as this drawer click's
        // result.
        return activity.startBaseActivity(com.branevex.activities.FAQActivity.class);
    }

}
