/*
 * Drawer list row shown as a section heading. It reuses the shared drawer_list_item layout from
 * the base item, shows only its header part, and fills in the icon, title and subtitle. It has no
 * click listener, so tapping it closes no drawer and returns false.
 */
package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

class BaseActivity$DrawerHeaderItem extends BaseActivity$DrawerItem {
    final BaseActivity activity;

    public BaseActivity$DrawerHeaderItem(BaseActivity baseactivity, DrawerLayout drawerlayout, int icon, String title, String subTitle) {
        super(drawerlayout, icon, title, subTitle, null);
        activity = baseactivity;
    }

    public View getView(Context context, View view, ViewGroup viewgroup) {
        View itemView;
        ImageView imageview;
        TextView textview;
        TextView subTitleView;
        itemView = super.getView(context, view, viewgroup);
        View menuItem = itemView.findViewById(R.id.menu_item);
        View headerItem = itemView.findViewById(R.id.header_item);
        View separatorItem = itemView.findViewById(R.id.separator_item);
        // A recycled row may come from a menu or separator item, so all three sections are set on
        // every call.
        menuItem.setVisibility(View.GONE);
        headerItem.setVisibility(View.VISIBLE);
        separatorItem.setVisibility(View.GONE);
        imageview = (ImageView)itemView.findViewById(R.id.header_item_icon);
        // An icon of 0 means none. INVISIBLE rather than GONE keeps the icon's space in the
        // layout.
        if (icon != 0) {
            imageview.setImageResource(icon);
            imageview.setVisibility(View.VISIBLE);
        } else {
            imageview.setVisibility(View.INVISIBLE);
        }
        textview = (TextView)itemView.findViewById(R.id.header_item_text);
        // A null or empty title leaves the text view untouched.
        if (title != null && title.length() > 0 && textview != null) {
            textview.setText(title);
        }
        subTitleView = (TextView)itemView.findViewById(R.id.header_item_text_sub);
        // The subtitle line appears only for a non-empty subtitle and is removed from the layout
        // otherwise.
        if (subTitle != null && subTitle.length() > 0 && subTitleView != null) {
            subTitleView.setVisibility(View.VISIBLE);
            subTitleView.setText(subTitle);
        } else if (subTitleView != null)
            subTitleView.setVisibility(View.GONE);
        return itemView;
    }
}
