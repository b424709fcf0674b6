/*
 * Handles the events of a text-only session, chosen by Message.what. Code 3 turns off preview,
 * video, camera, microphone and speaker on LibraryMainActivity.app and clears doRender. Codes 1
 * and 7 add the incoming "newMsg" line to the shared chat list, with an optional notification
 * sound unless the call is on hold. Code 5 shows dialog 3, and code 6 shows an alert whose OK
 * button goes to ChatEndDialogClickListener; codes without a case, such as 0 and 4, are ignored.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.library.hdfclibrary.chat.ChatRowModel;
import com.library.hdfclibrary.common.CommonValues;

class ChatMessageHandler extends Handler {

    final LibraryMainActivity activity;

    /**
     * One shared listener releases each notification player when its sound finishes, so every
     * message frees its own MediaPlayer without a new listener object.
     */
    private static final MediaPlayer.OnCompletionListener RELEASE_ON_COMPLETION = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    ChatMessageHandler(LibraryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        Bundle bundle = inputMessage.getData();

        switch (inputMessage.what) {

            // Case 3 sets up the text session with all media off, though echo cancellation is
            // switched on.
            case 3:
                Log.e("client stat", "text call started");
                LibraryMainActivity.app.SetPreviewModeON(false);
                LibraryMainActivity.app.DisableAllVideoStreams();
                LibraryMainActivity.app.MuteCamera(true);
                LibraryMainActivity.app.muteAudio();
                LibraryMainActivity.app.muteSpeaker();
                LibraryMainActivity.doRender = false;
                LibraryMainActivity.app.SetEchoCancellation(true);
                break;
            case 5:
                Log.e("client stat", "login successful");
                activity.showDialog(3);
                break;
            // Case 7 matches case 1, except that case 1, while on hold, also resets
            // CommonValues.chatText to an empty buffer.
            case 7:

                // While on hold the line is added silently; otherwise a notification sound plays
                // first if PLAY_SOUND_ON_CHAT_RECEIVE is set.
                if (CommonValues.isCallOnHold) {
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                    CommonValues.chatArrayList.add(activity.model);
                    CommonValues.chatAdapter.notifyDataSetChanged();

                } else {
                    if (CommonValues.PLAY_SOUND_ON_CHAT_RECEIVE) {
                        try {
                            // If the player cannot be created or started, the exception is printed
                            // and the message is still added below.
                            MediaPlayer mp = MediaPlayer.create(activity, Settings.System.DEFAULT_NOTIFICATION_URI);
                            mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    try {
                        // Only the list and its adapter change here; this handler never inserts
                        // the chat view or closes open dialogs.
                        activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                        CommonValues.chatArrayList.add(activity.model);
                        CommonValues.chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 1:
                if (CommonValues.isCallOnHold) {
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    CommonValues.chatText = new StringBuffer();
                    activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                    CommonValues.chatArrayList.add(activity.model);
                    CommonValues.chatAdapter.notifyDataSetChanged();
                } else {
                    if (CommonValues.PLAY_SOUND_ON_CHAT_RECEIVE) {
                        try {
                            MediaPlayer mp = MediaPlayer.create(activity, Settings.System.DEFAULT_NOTIFICATION_URI);
                            mp.setOnCompletionListener(RELEASE_ON_COMPLETION);
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    try {
                        activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                        CommonValues.chatArrayList.add(activity.model);
                        CommonValues.chatAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            // Case 6 shows the alert, padded with a blank line on each side, only when endConf
            // equals "yes" ignoring case.
            case 6:
                Bundle bundle1 = inputMessage.getData();
                String alertMessage = bundle1.getString("message");
                String endConference = bundle1.getString("endConf");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("\n" + alertMessage + "\n");
                if (endConference.equalsIgnoreCase("yes")) {
                    builder.setPositiveButton("OK", new ChatEndDialogClickListener(this));
                    builder.create().show();
                }
                break;
        }
    }
}
