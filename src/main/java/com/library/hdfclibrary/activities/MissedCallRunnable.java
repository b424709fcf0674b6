/*
 * Cleans up an incoming call that was not answered. It stops the media player mp, clears the
 * ringing flag, reports the call as "missed" through one of two async tasks, removes the pending
 * incoming runnable and finishes the activity.
 */
package com.library.hdfclibrary.activities;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.webservices.CallEndAsyncTask;
import com.library.hdfclibrary.webservices.MissedCallAsyncTask;

class MissedCallRunnable implements Runnable {
    final LibraryMainActivity activity;

    MissedCallRunnable(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void run() {


        // Any exception from stop() is only logged, so the remaining cleanup still runs.
        try {
            activity.mp.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonValues.isDirectCallRinging = false;

        try {
            // Scheduled calls report through MissedCallAsyncTask with "missed". All other calls
            // report through CallEndAsyncTask with the same status.
            if (CommonValues.isScheduleCall) {
                MissedCallAsyncTask mca = new MissedCallAsyncTask();
                mca.execute("missed");
            } else {
                new CallEndAsyncTask(activity, "missed").execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Removing mIncomingRunnable keeps it from running again after the activity has finished.
        activity.mIncomingHandler.removeCallbacks(activity.mIncomingRunnable);
        activity.finish();
    }
}
