/*
 * Handles the business-accounts button being checked. It unchecks the all and personal buttons and
 * saves the filter with false, true.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.branevex.filter.AccountFilter;

class BaseActivity$49 implements OnCheckedChangeListener {
    final BaseActivity activity;
    final AccountFilter userViewFilter;

    BaseActivity$49(BaseActivity baseactivity, AccountFilter accountfilter) {
        super();
        activity = baseactivity;
        userViewFilter = accountfilter;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
        // The false branch is ignored, so a button losing its check, as happens in the sibling
        // handlers, triggers no second save.
        if (checked) {
            activity.rbAllAccounts.setChecked(false);
            activity.rbPersonalAccounts.setChecked(false);
            userViewFilter.setAccountTypes(activity.context, false, true);
            if (activity.drawerRight != null && activity.rightDrawerOpen) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "business");
                activity.logEvent("Account Filter", bundle);
                // This is set before closing so that the close callback, which reads and then
                // clears the flag, refreshes the view and reloads the data.
                activity.userViewFilterModified = true;
                activity.drawerLayout.closeDrawer(activity.drawerRight);
            }
        }
    }
}
