/*
 * Cancels every callback and message still queued on delayJoinHandler, then opens a conference
 * view. It opens the video conference view when chatType is "video" in any letter case, and the
 * text conference view for any other value.
 */
package com.library.hdfclibrary.activities;

import android.os.Handler;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;

class JoinViewRunnable implements Runnable {

    private final Handler delayJoinHandler;
    final LibraryMainActivity activity;

    JoinViewRunnable(LibraryMainActivity libraryMainActivity, Handler delayJoinHandler) {
        this.activity = libraryMainActivity;
        this.delayJoinHandler = delayJoinHandler;
    }

    @Override
    public void run() {
        // stop polling

        delayJoinHandler.removeCallbacksAndMessages(null);

        // chatType must not be null here, because equalsIgnoreCase is called on it.
        if (CommonValues.chatType.equalsIgnoreCase("video")) {
            Log.e("conference", "Going to video conference view");
            activity.getMainConferenceView();
        } else {
            Log.e("conference", "Going to text conference view");
            activity.getTextConferenceView();
        }
    }
}
