/*
 * When run, opens the text conference view on the receiver's activity. Unlike JoinViewRunnable, it
 * checks no chat type and cancels nothing on any handler.
 */
package com.library.hdfclibrary.activities;

class TextConferenceViewRunnable implements Runnable {

    final LibraryMainActivity.SocketBroadcastReceiver receiver;

    TextConferenceViewRunnable(LibraryMainActivity.SocketBroadcastReceiver socketBroadcastReceiver) {
        this.receiver = socketBroadcastReceiver;
    }

    @Override
    public void run() {

        receiver.activity.getTextConferenceView();
    }
}
