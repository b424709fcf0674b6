/*
 * Action for a tapped drawer item; its result becomes the return value of DrawerItem.onClick.
 */
package com.branevex.activities;

public interface BaseActivity$DrawerItem$OnClickListener
{

    boolean onClick(BaseActivity$DrawerItem draweritem);
}
