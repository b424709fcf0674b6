/*
 * Runs on the java.util.Timer background thread when the wait for the agent runs out. It cancels
 * that timer and posts an AgentMissedDialogRunnable to the main looper, because the dialog work
 * must run on the UI thread.
 */
package com.library.hdfclibrary.activities;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

class AgentMissedTimerTask extends TimerTask {

    private final Timer conferenceTimer;
    final LibraryMainActivity activity;

    AgentMissedTimerTask(LibraryMainActivity libraryMainActivity, Timer conferenceTimer) {
        this.activity = libraryMainActivity;
        this.conferenceTimer = conferenceTimer;
    }

    @Override
    public void run() {
        // Cancelling the timer stops any later runs of tasks on it, but lets this run finish.
        conferenceTimer.cancel();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        Runnable myRunnable = new AgentMissedDialogRunnable(this);

        mainHandler.post(myRunnable);
    }
}
