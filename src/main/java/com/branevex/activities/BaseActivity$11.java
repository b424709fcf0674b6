/*
 * Drawer handler for the Split Groups entry: it logs an event named "Split Groups" with source
 * "Menu", then opens SplitGroupsActivity through the activity's startBaseActivity.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$11 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$11(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Split Groups", bundle);
        // The boolean from startBaseActivity is passed back unchanged as this drawer click's
        // result.
        return activity.startBaseActivity(com.branevex.activities.SplitGroupsActivity.class);
    }

}
