/*
 * Drawer handler for Refresh SMS: it logs the event without a bundle and immediately shows the
 * dialog built by createDialogForRefreshSms.
 */
package com.branevex.activities;

class BaseActivity$24 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$24(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        activity.logEvent("Refresh SMS");
        activity.createDialogForRefreshSms().show();
        return true;
    }

}
