/*
 * Opens the in-call menu as a dialog after closing any other open dialog, and stores the builder
 * and the dialog on the activity as menuBuilder and callMenu.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

class OpenMenuListener implements View.OnClickListener {

    final LibraryMainActivity activity;

    OpenMenuListener(LibraryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeOpenDialogs();
        try {
            activity.menuBuilder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            activity.menuBuilder.setView(activity.getMenuLayout());
            // show runs before the cancel and window settings, which still apply to the shown
            // dialog: a tap outside or back closes it, and the screen behind is not dimmed.
            activity.callMenu = activity.menuBuilder.create();
            activity.callMenu.show();
            activity.callMenu.setCancelable(true);
            activity.callMenu.setCanceledOnTouchOutside(true);
            activity.callMenu.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
