/*
 * Works like JoinViewRunnable without the chat-type check. It clears everything pending on
 * delayJoinHandler, including other queued copies of itself, and then always opens the video
 * conference view.
 */
package com.library.hdfclibrary.activities;

import android.os.Handler;

class MainConferenceViewRunnable implements Runnable {

    private final Handler delayJoinHandler;
    final LibraryMainActivity activity;

    MainConferenceViewRunnable(LibraryMainActivity libraryMainActivity, Handler delayJoinHandler) {
        this.activity = libraryMainActivity;
        this.delayJoinHandler = delayJoinHandler;
    }

    @Override
    public void run() {
        // stop polling
        delayJoinHandler.removeCallbacksAndMessages(null);
        activity.getMainConferenceView();
    }
}
