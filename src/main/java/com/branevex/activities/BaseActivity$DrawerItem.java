/*
 * Base drawer row that holds an icon resource, a title, a subtitle, a new-item flag and a click
 * action. Subclasses call getView here to get the shared row layout, then choose which section of
 * it to show.
 */
package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.branevex.whizlib.R;

class BaseActivity$DrawerItem {
    DrawerLayout drawerLayout;
    protected final int icon;
    /**
     * Stays false unless the six-argument constructor is used.
     */
    protected boolean newItem;
    protected final String subTitle;
    protected final String title;

    protected final BaseActivity$DrawerItem$OnClickListener onClickListener;

    public BaseActivity$DrawerItem(DrawerLayout drawerlayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onclicklistener) {
        drawerLayout = drawerlayout;
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        onClickListener = onclicklistener;
    }

    public BaseActivity$DrawerItem(DrawerLayout drawerlayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onclicklistener, boolean newItem) {
        drawerLayout = drawerlayout;
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        onClickListener = onclicklistener;
        this.newItem = newItem;
    }

    public View getView(Context context, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // Inflates only when the list passes no recycled view. The view must be a
            // RelativeLayout, or the cast below throws.
            view = layoutinflater.inflate(R.layout.drawer_list_item, viewgroup, false);
        }
        return (RelativeLayout)view;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Without a listener, the tap does nothing and returns false. With one, every drawer is closed
     * before the action runs, and the action's result is returned.
     */
    public boolean onClick() {
        if (onClickListener != null) {
            drawerLayout.closeDrawers();
            return onClickListener.onClick(this);
        }
        return false;
    }
}
