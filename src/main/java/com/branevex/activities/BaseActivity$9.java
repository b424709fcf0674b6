/*
 * Drawer menu action for cash. It logs a "Cash" event with source "Menu" and returns what
 * startBaseActivity reports for the cash transactions screen.
 */
package com.branevex.activities;

import android.os.Bundle;

class BaseActivity$9 implements BaseActivity$DrawerItem$OnClickListener {
    final BaseActivity activity;

    BaseActivity$9(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public boolean onClick(BaseActivity$DrawerItem draweritem) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Menu");
        activity.logEvent("Cash", bundle);
        return activity.startBaseActivity(CashTransactionsActivity.class);
    }
}
