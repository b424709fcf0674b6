/*
 * Handles the personal-accounts button being checked. It clears the all and business buttons and
 * stores the filter with the first flag true and the second false.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.branevex.filter.AccountFilter;

class BaseActivity$48 implements OnCheckedChangeListener {
    final BaseActivity activity;
    final AccountFilter userViewFilter;

    BaseActivity$48(BaseActivity baseactivity, AccountFilter accountfilter) {
        super();
        activity = baseactivity;
        userViewFilter = accountfilter;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean checked) {
        if (checked) {
            activity.rbAllAccounts.setChecked(false);
            activity.rbBusinessAccounts.setChecked(false);
            // The flags follow the label logged below: personal is true, false; all accounts is
            // true, true; business is false, true.
            userViewFilter.setAccountTypes(activity.context, true, false);
            // A change made while the drawer is closed still reaches the filter but sets no
            // refresh flag, so no reload follows from it.
            if (activity.drawerRight != null && activity.rightDrawerOpen) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "personal");
                activity.logEvent("Account Filter", bundle);
                activity.userViewFilterModified = true;
                activity.drawerLayout.closeDrawer(activity.drawerRight);
            }
        }
    }
}
