/*
 * Drawer handler for the Feedback entry: it logs a "Feedback" event with source "Menu" and then
 * calls sendFeedback.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$19 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$19(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Feedback", bundle);
        activity.sendFeedback();
        // Returns true unconditionally because sendFeedback returns nothing to forward.
        return true;
    }

}
