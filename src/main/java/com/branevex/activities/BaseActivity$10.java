/*
 * Drawer handler for the Spend Summary entry: it logs an event named "Spend Summary" with source
 * "Menu", then opens SpendSummaryActivity through the activity's startBaseActivity.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$10 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$10(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Spend Summary", bundle);
        // The boolean from startBaseActivity is passed back unchanged as this drawer click's
        // result.
        return activity.startBaseActivity(com.branevex.activities.SpendSummaryActivity.class);
    }

}
