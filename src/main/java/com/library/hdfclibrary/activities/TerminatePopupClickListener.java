/*
 * Takes the same two steps as TerminatePopupAfterCloseClickListener. Here both steps sit inside
 * one try, so a failure while closing the dialogs also skips the pop-up and is only logged.
 */
package com.library.hdfclibrary.activities;

import android.view.View;

class TerminatePopupClickListener implements View.OnClickListener {
    final LibraryMainActivity activity;

    TerminatePopupClickListener(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void onClick(View v) {

        try {

            activity.closeOpenDialogs();
            activity.showTerminatePopUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
