/*
 * Drawer row drawn as a plain divider. It shows only the separator section of the shared layout
 * and carries no icon, text or action.
 */
package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.whizlib.R;

class BaseActivity$DrawerSeparatorItem extends BaseActivity$DrawerItem {
    final BaseActivity activity;

    public BaseActivity$DrawerSeparatorItem(BaseActivity baseactivity, DrawerLayout drawerlayout) {
        // With a null listener, DrawerItem.onClick returns false, so tapping the divider closes no
        // drawer. isEnabled is still inherited as true.
        super(drawerlayout, 0, null, null, null);
        activity = baseactivity;
    }

    public View getView(Context context, View view, ViewGroup viewgroup) {
        View itemView = super.getView(context, view, viewgroup);
        View menuItem = itemView.findViewById(R.id.menu_item);
        View headerItem = itemView.findViewById(R.id.header_item);
        View separatorItem = itemView.findViewById(R.id.separator_item);
        menuItem.setVisibility(View.GONE);
        headerItem.setVisibility(View.GONE);
        separatorItem.setVisibility(View.VISIBLE);
        return itemView;
    }
}
