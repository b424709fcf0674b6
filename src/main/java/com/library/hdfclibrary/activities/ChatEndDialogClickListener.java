/*
 * Ends a chat session when OK is pressed on the alert that ChatMessageHandler builds. It resets
 * shared call and chat state, reports the end with a CallEndAsyncTask marked "ended", and finishes
 * the activity.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.webservices.CallEndAsyncTask;

class ChatEndDialogClickListener
        implements DialogInterface.OnClickListener {

    final ChatMessageHandler handler;

    ChatEndDialogClickListener(ChatMessageHandler chatMessageHandler){
        handler = chatMessageHandler;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        CommonValues.endCall = 1;
        CommonValues.activeConference = false;
        CommonValues.chatItemChange = 0;
        CommonValues.chatboxmessage = 1;
        CommonValues.lastSeen = "";
        // Besides the fields CallEndDialogClickListener clears, this also resets the hold,
        // text-chat and agent-picked-up flags.
        CommonValues.isCallOnHold = false;
        CommonValues.isTextChat = false;
        CommonValues.agentPickedUp = false;
        new CallEndAsyncTask(handler.activity, "ended").execute();
        handler.activity.finish();
    }
}
