/*
 * Rebuilds a header layout when run: it clears every child and adds the view returned by
 * differentActionBars on the activity.
 */
package com.library.hdfclibrary.activities;

import android.widget.LinearLayout;

class HeaderRefreshRunnable implements Runnable {
    private final LinearLayout linHeader;
    final LibraryMainActivity activity;

    HeaderRefreshRunnable(LibraryMainActivity libraryMainActivity, LinearLayout linHeader) {
        this.activity = libraryMainActivity;
        this.linHeader = linHeader;
    }

    public void run() {
        // Clearing first keeps a single action bar in the header however often this runs.
        linHeader.removeAllViews();
        linHeader.addView(activity.differentActionBars());
    }
}
