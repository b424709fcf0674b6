/*
 * Runs call events on the activity's behalf, choosing the action by Message.what. Code 3 starts
 * media on the static conference object LibraryMainActivity.app and marks the conference active,
 * and code 0 stops devices and clears the call identifiers. Codes 1 and 7 add the incoming chat
 * line under the bundle key "newMsg" to the shared chat list, code 5 shows dialog 3, and code 6
 * shows an alert whose OK button goes to CallEndDialogClickListener. All of this state lives on
 * the activity and in the static fields of CommonValues, and codes without a case are ignored.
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

/**
 * Created with no Looper argument, so it is bound to the Looper of the thread that constructs it,
 * and each message runs on that thread.
 */
class CallMessageHandler extends Handler {

    /**
     * Activity whose fields and views the cases read and write; it is also the context for dialogs
     * and sounds.
     */
    final LibraryMainActivity activity;

    CallMessageHandler(LibraryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message inputMessage) {
        // Read once up front; cases 1 and 7 take the message text from it, while case 6 reads the
        // bundle again.
        Bundle bundle = inputMessage.getData();
        switch (inputMessage.what) {

            // Case 0 tears down the call: after devices stop, callId is set to "na", the room key,
            // portal and agent id are emptied, and the static __menuToShow flag is cleared.
            case 0:
                LibraryMainActivity.stopDevices();
                CommonValues.callId = "na";
                CommonValues.roomKey = "";
                CommonValues.portal = "";
                CommonValues.agentId = "";
                LibraryMainActivity.__menuToShow = false;
                break;
            // Case 3 configures app before startDevices: preview on, the activity's chosen camera,
            // all video streams enabled, display name set, audio and speaker unmuted. callId is
            // copied to callIdCopy, which keeps its value after case 0 later sets callId to "na".
            case 3:
                Log.e("Call started=============>>>>>>", "Call started");
                LibraryMainActivity.app.StartConferenceMedia();
                LibraryMainActivity.app.SetPreviewModeON(true);
                LibraryMainActivity.app.SetCameraDevice(activity.usedCamera);
                LibraryMainActivity.app.EnableAllVideoStreams();
                LibraryMainActivity.app.setDisplayName(CommonValues.userName);
                LibraryMainActivity.app.unMuteAudio();
                LibraryMainActivity.app.unMuteSpeaker();
                CommonValues.activeConference = true;
                CommonValues.callIdCopy = CommonValues.callId;
                CommonValues.isDirectCallRinging = false;
                CommonValues.activeConference = true;
                activity.startDevices();
                LibraryMainActivity.__menuToShow = true;
                break;
            // Case 4 expects obj to be a String camera name and only logs it; a non-String obj
            // throws ClassCastException.
            case 4:
                String newCamName = (String) inputMessage.obj;
                if (newCamName.equals("FrontCamera")) {

                }
                Log.d("MibevoSample", "Got camera switch = " + newCamName);
                break;
            // Case 5 opens the activity's managed dialog with id 3.
            case 5:
                activity.showDialog(3);
                break;
            // Case 1 handles an incoming chat line. While the call is on hold the line is only
            // added to the list. Otherwise open dialogs are closed, a notification sound may play,
            // and the first message of a text chat also inserts the chat view into frmLinBody.
            case 1:
                if (CommonValues.isCallOnHold) {
                    // Each branch wraps the "newMsg" string in a new StringBuffer, resets
                    // CommonValues.chatText to an empty buffer and appends a row tagged
                    // "someoneElse"; notifyDataSetChanged makes the shared adapter refresh the
                    // list.
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    CommonValues.chatText = new StringBuffer();
                    activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                    CommonValues.chatArrayList.add(activity.model);
                    CommonValues.chatAdapter.notifyDataSetChanged();
                } else {
                    activity.closeOpenDialogs();

                    if (CommonValues.PLAY_SOUND_ON_CHAT_RECEIVE) {
                        try {
                            // The player releases itself from its completion listener, so each
                            // message creates and frees its own MediaPlayer. If creating or
                            // starting it throws, the exception is printed and the message is
                            // still added below.
                            MediaPlayer mp = MediaPlayer.create(activity, Settings.System.DEFAULT_NOTIFICATION_URI);
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    CommonValues.chatText = new StringBuffer();
                    try {
                        activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                        CommonValues.chatArrayList.add(activity.model);
                        CommonValues.chatAdapter.notifyDataSetChanged();
                        // isTextChat records that the chat view was already inserted. The first
                        // message sets it and adds the view; later messages only log.
                        if (CommonValues.isTextChat) {
                            Log.e("general", "general chat istextchat");
                            if (CommonValues.isInAudioCall) {
                                Log.e("chat", "when in audio call");
                            } else {
                                Log.e("chat", "when in video call");
                            }
                        } else {
                            Log.e("general", "general chat not istextchat");
                            CommonValues.isTextChat = true;
                            // The chat view goes in at child index 2 during an audio call and at
                            // index 1 otherwise. addView throws if frmLinBody has fewer children
                            // than that index, and the catch below prints the exception.
                            if (CommonValues.isInAudioCall) {
                                Log.e("chat", "when in audio call, initiated");
                                activity.frmLinBody.addView(activity.getTextChatView(), 2);
                            } else {
                                Log.e("chat", "when in video call, initiated");
                                activity.frmLinBody.addView(activity.getTextChatView(), 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;

            // Case 7 repeats case 1 with two differences: open dialogs are closed even while on
            // hold, and nothing is logged.
            case 7:
                activity.closeOpenDialogs();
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
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer player) {
                                    player.release();
                                }
                            });
                            mp.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    activity.messagehandler = new StringBuffer(bundle.getString("newMsg"));
                    CommonValues.chatText = new StringBuffer();
                    try {
                        activity.model = new ChatRowModel("someoneElse", activity.messagehandler.toString());
                        CommonValues.chatArrayList.add(activity.model);
                        CommonValues.chatAdapter.notifyDataSetChanged();
                        if (CommonValues.isTextChat) {
                            if (CommonValues.isInAudioCall) {

                            } else {

                            }
                        } else {
                            CommonValues.isTextChat = true;
                            if (CommonValues.isInAudioCall) {
                                activity.frmLinBody.addView(activity.getTextChatView(), 2);
                            } else {
                                activity.frmLinBody.addView(activity.getTextChatView(), 1);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            // Case 6 pads the alert text with a blank line above and below. The dialog is built
            // and shown only when endConf is "yes" in any letter case, and its single OK button
            // ends the call; for other values nothing is shown.
            case 6:
                Bundle bundle1 = inputMessage.getData();
                String alertMessage = bundle1.getString("message");
                String endConference = bundle1.getString("endConf");

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("\n" + alertMessage + "\n");
                if (endConference.equalsIgnoreCase("yes")) {
                    builder.setPositiveButton("OK", new CallEndDialogClickListener(this));
                    builder.create().show();
                }
                break;
        }
    }
}
