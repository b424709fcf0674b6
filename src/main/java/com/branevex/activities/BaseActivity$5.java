/*
 * Handles a tap on the change-email control. It first closes the left drawer if that drawer is
 * open. If the device is online, it starts the email change and logs the tap. If offline, it shows
 * a connection dialog instead.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.branevex.Utils;
import com.branevex.dialog.ConnectionDialogFragment;

class BaseActivity$5 implements OnClickListener {
    final BaseActivity activity;

    BaseActivity$5(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    public void onClick(View view) {
        // All three checks are needed because a screen may have no drawer. The drawer is closed
        // whether or not the device is online.
        if (activity.drawerLayout != null && activity.drawerView != null && activity.drawerLayout.isDrawerOpen(activity.drawerView)) {
            activity.drawerLayout.closeDrawer(activity.drawerView);
        }
        if (Utils.isOnline(activity)) {
            activity.promptForEmailChange();
            // Returning here skips the offline dialog below.
            activity.logEvent("Touch Change Email");
            return;
        }
        ConnectionDialogFragment connectiondialogfragment = new ConnectionDialogFragment();
        // Offline: let the user open the system settings to get connected
        connectiondialogfragment.setNegativeListener(new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int which) {
                dialoginterface.dismiss();
                // The dialog is dismissed before the settings screen is started, so it is not
                // still showing when the user comes back.
                activity.startActivity(new Intent("android.settings.SETTINGS"));
            }
        });
        // The tag "connection-dialog" identifies the fragment in the activity's support fragment
        // manager.
        connectiondialogfragment.show(activity.getSupportFragmentManager(), "connection-dialog");
    }
}
