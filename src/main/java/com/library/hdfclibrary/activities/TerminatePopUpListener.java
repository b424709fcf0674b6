/*
 * Closes the activity's open dialogs and shows its terminate pop-up; errors inside the try are
 * printed rather than thrown.
 */
package com.library.hdfclibrary.activities;

import android.view.View;

class TerminatePopUpListener implements View.OnClickListener {

    final LibraryMainActivity activity;

    TerminatePopUpListener(LibraryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeOpenDialogs();
        try {
            activity.closeOpenDialogs();
            activity.showTerminatePopUp();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
