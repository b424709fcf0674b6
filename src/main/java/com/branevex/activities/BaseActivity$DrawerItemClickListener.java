/*
 * Routes a tap on a drawer list row to that row's item. It closes the left drawer when the item's
 * onClick returns true; items without an action return false.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.AdapterView;

class BaseActivity$DrawerItemClickListener implements AdapterView.OnItemClickListener {
    final BaseActivity activity;

    BaseActivity$DrawerItemClickListener(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id) {
        if (((BaseActivity$DrawerItem)adapterview.getAdapter().getItem(position)).onClick())
            activity.drawerLayout.closeDrawer(activity.drawerView);
    }
}
