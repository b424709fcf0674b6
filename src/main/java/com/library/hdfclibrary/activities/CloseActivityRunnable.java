/*
 * When run, sets the shared missed-call time back to zero and finishes the activity.
 */
package com.library.hdfclibrary.activities;

import com.library.hdfclibrary.common.CommonValues;

class CloseActivityRunnable implements Runnable {
    final LibraryMainActivity activity;

    CloseActivityRunnable(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void run() {
        // The counter is static, so it outlives this activity unless it is reset here.
        CommonValues.missedCallTime = 0;
        activity.finish();
    }

}
