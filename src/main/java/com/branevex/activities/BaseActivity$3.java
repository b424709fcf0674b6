/*
 * Right-drawer button for account settings: it logs an "Account Filter" event with Action "Account
 * Settings" and an "Account Settings" event with source "filter", then opens
 * AccountSettingsActivity.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class BaseActivity$3 implements View.OnClickListener {
    BaseActivity$3(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onClick(android.view.View view) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("Action", "Account Settings");
        activity.logEvent("Account Filter", bundle);
        Bundle bundle1 = new android.os.Bundle();
        bundle1.putString("source", "filter");
        activity.logEvent("Account Settings", bundle1);
        Intent intent = new android.content.Intent(activity, com.branevex.activities.AccountSettingsActivity.class);
        activity.startActivity(intent);
        // The right drawer is closed after the launch so it is already shut when the user returns
        // to this activity.
        activity.drawerLayout.closeDrawer(activity.drawerRight);
    }

}
