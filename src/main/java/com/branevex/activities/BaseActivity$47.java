/*
 * Reacts to the all-accounts button being checked. It unchecks the personal and business buttons
 * and saves the shared filter with both flags true.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.branevex.filter.AccountFilter;

class BaseActivity$47 implements OnCheckedChangeListener {
    final BaseActivity activity;
    final AccountFilter userViewFilter;

    BaseActivity$47(BaseActivity baseactivity, AccountFilter accountfilter) {
        super();
        activity = baseactivity;
        userViewFilter = accountfilter;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
        // Unchecking is ignored, because the sibling handlers clear this button only when they
        // themselves become checked.
        if (checked) {
            activity.rbPersonalAccounts.setChecked(false);
            activity.rbBusinessAccounts.setChecked(false);
            userViewFilter.setAccountTypes(activity.context, true, true);
            // Logging and the refresh flag apply only while the right drawer is shown. Closing the
            // drawer lets the drawer-closed handler see userViewFilterModified and reload the
            // data.
            if (activity.drawerRight != null && activity.rightDrawerOpen) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "personal/business");
                activity.logEvent("Account Filter", bundle);
                activity.userViewFilterModified = true;
                activity.drawerLayout.closeDrawer(activity.drawerRight);
            }
        }
    }
}
