/*
 * Regular drawer menu row. On top of the base row, it shows the menu section of the shared layout
 * with a main icon, an optional second small icon, a badge for new items, the title and an
 * optional subtitle. Tapping it runs the constructor's listener through DrawerItem.onClick.
 */
package com.branevex.activities;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.whizlib.R;

class BaseActivity$DrawerMenuItem extends BaseActivity$DrawerItem {
    final BaseActivity activity;
    /**
     * Drawable resource id for the second icon. A value of 0 hides it, and only the seven-argument
     * constructor sets any other value.
     */
    private int smallIcon;

    public BaseActivity$DrawerMenuItem(BaseActivity baseactivity, DrawerLayout drawerlayout, int icon, int smallIcon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onclicklistener) {
        super(drawerlayout, icon, title, subTitle, onclicklistener);
        this.smallIcon = 0;
        activity = baseactivity;
        this.smallIcon = smallIcon;
    }

    public BaseActivity$DrawerMenuItem(BaseActivity baseactivity, DrawerLayout drawerlayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onclicklistener) {
        super(drawerlayout, icon, title, subTitle, onclicklistener);
        activity = baseactivity;
        smallIcon = 0;
    }

    /**
     * Only this constructor can mark the row as new, and it leaves smallIcon at 0.
     */
    public BaseActivity$DrawerMenuItem(BaseActivity baseactivity, DrawerLayout drawerlayout, int icon, String title, String subTitle, BaseActivity$DrawerItem$OnClickListener onclicklistener, boolean newItem) {
        super(drawerlayout, icon, title, subTitle, onclicklistener, newItem);
        smallIcon = 0;
        activity = baseactivity;
    }

    public View getView(Context context, View view, ViewGroup viewgroup) {
        View itemView = super.getView(context, view, viewgroup);
        View menuItem = itemView.findViewById(R.id.menu_item);
        View headerItem = itemView.findViewById(R.id.header_item);
        View separatorItem = itemView.findViewById(R.id.separator_item);
        // Each section's visibility is set on every call because the row may be a recycled header
        // or separator view.
        menuItem.setVisibility(View.VISIBLE);
        headerItem.setVisibility(View.GONE);
        separatorItem.setVisibility(View.GONE);
        ImageView imageview = (ImageView)itemView.findViewById(R.id.menu_item_icon);
        ImageView newIcon = (ImageView)itemView.findViewById(R.id.new_icon);
        // The badge is hidden first, so a recycled row that showed it for a new item does not keep
        // it.
        newIcon.setVisibility(View.GONE);
        if (newItem)
            newIcon.setVisibility(View.VISIBLE);
        if (icon != 0) {
            imageview.setImageResource(icon);
            imageview.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the main icon's space. The small icon below is set to GONE instead,
            // so it takes no room.
            imageview.setVisibility(View.INVISIBLE);
        }
        ImageView smallIconView = (ImageView)itemView.findViewById(R.id.menu_item_icon_2);
        if (smallIcon != 0) {
            smallIconView.setImageResource(smallIcon);
            smallIconView.setVisibility(View.VISIBLE);
        } else {
            smallIconView.setVisibility(View.GONE);
        }
        TextView textview = (TextView)itemView.findViewById(R.id.menu_item_text);
        // A null or empty title leaves the text view as it is.
        if (title != null && title.length() > 0 && textview != null)
            textview.setText(title);
        TextView subTitleView = (TextView)itemView.findViewById(R.id.menu_item_text_sub);
        // A subtitle of "" or null hides the subtitle line entirely.
        if (subTitle != null && subTitle.length() > 0 && subTitleView != null) {
            subTitleView.setText(subTitle);
            subTitleView.setVisibility(View.VISIBLE);
        } else if (subTitleView != null) {
            subTitleView.setVisibility(View.GONE);
        }
        return itemView;
    }
}
