/*
 * Drawer handler that opens PaymentCarousel directly with a plain intent; unlike most sibling
 * drawer handlers it logs no event first.
 */
package com.branevex.activities;

import android.content.Intent;

class BaseActivity$18 implements BaseActivity$DrawerItem$OnClickListener {
    BaseActivity$18(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public boolean onClick(BaseActivity$DrawerItem drawerItem) {
        // The intent is built from the activity's context field rather than from the activity
        // object itself.
        Intent intent = new android.content.Intent(activity.context, com.branevex.activities.PaymentCarousel.class);
        activity.startActivity(intent);
        return true;
    }

}
