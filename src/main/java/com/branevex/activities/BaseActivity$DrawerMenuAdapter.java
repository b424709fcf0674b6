/*
 * List adapter for the drawer that asks each item for its own row view and enabled state, so one
 * adapter serves header, menu and separator rows.
 */
package com.branevex.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.branevex.whizlib.R;

import java.util.List;

class BaseActivity$DrawerMenuAdapter extends ArrayAdapter<BaseActivity$DrawerItem> {
    final BaseActivity activity;
    private final Context context;
    private List<BaseActivity$DrawerItem> menuItemList;

    public BaseActivity$DrawerMenuAdapter(BaseActivity baseactivity, Context context1, List list) {
        super(context1, R.layout.drawer_list_item, list);
        activity = baseactivity;
        context = context1;
        // getCount and getItem read this field. ArrayAdapter methods that are not overridden here
        // keep using the list passed to super.
        menuItemList = list;
    }

    public int getCount() {
        return menuItemList.size();
    }

    public BaseActivity$DrawerItem getItem(int position) {
        return menuItemList.get(position);
    }

    public View getView(int position, View view, ViewGroup viewgroup) {
        return getItem(position).getView(context, view, viewgroup);
    }

    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    /**
     * Swaps in the new list reference and redraws. An empty list yields an empty drawer.
     */
    public void setData(List<BaseActivity$DrawerItem> list) {
        menuItemList = list;
        notifyDataSetChanged();
    }
}
