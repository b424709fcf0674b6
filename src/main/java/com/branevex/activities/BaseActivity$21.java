/*
 * Drawer handler that opens BrowserActivity on a fixed blog address; no event is logged before
 * launching.
 */
package com.branevex.activities;

import android.content.Intent;

class BaseActivity$21 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$21(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        Intent intent = new android.content.Intent(activity.context, com.branevex.activities.BrowserActivity.class);
        // The address travels under the extra key "url", so BrowserActivity must read that exact
        // key.
        intent.putExtra("url", "http://app.example/blog/");
        activity.startActivity(intent);
        return true;
    }

}
