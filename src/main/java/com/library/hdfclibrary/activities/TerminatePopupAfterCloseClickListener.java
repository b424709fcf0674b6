/*
 * Click handler that closes the activity's open dialogs and then shows the terminate pop-up. Only
 * a failure while showing the pop-up is caught and logged; a failure while closing the dialogs
 * propagates.
 */
package com.library.hdfclibrary.activities;

import android.view.View;

class TerminatePopupAfterCloseClickListener implements View.OnClickListener {
    final LibraryMainActivity activity;

    TerminatePopupAfterCloseClickListener(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void onClick(View v) {
        activity.closeOpenDialogs();
        try {
            activity.showTerminatePopUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
