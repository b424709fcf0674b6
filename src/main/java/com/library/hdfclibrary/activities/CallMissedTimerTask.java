/*
 * Runs on the java.util.Timer background thread when the call goes unanswered. It cancels that
 * timer and posts a CallMissedDialogRunnable to the main looper, so the dialog is built on the UI
 * thread.
 */
package com.library.hdfclibrary.activities;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

class CallMissedTimerTask extends TimerTask {

    private final Timer conferenceTimer;
    final LibraryMainActivity activity;

    CallMissedTimerTask(LibraryMainActivity libraryMainActivity, Timer conferenceTimer) {
        this.activity = libraryMainActivity;
        this.conferenceTimer = conferenceTimer;
    }

    @Override
    public void run() {
        // Cancelling the timer from inside its own task prevents any later runs without stopping
        // this one.
        conferenceTimer.cancel();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new CallMissedDialogRunnable(this);

        mainHandler.post(myRunnable);
    }
}
