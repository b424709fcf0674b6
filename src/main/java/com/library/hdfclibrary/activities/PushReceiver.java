/*
 * Receives push broadcasts for the conference activity. It parses the message extra with
 * PushHandlerCommon and reacts to four commands (destroy, hold, unHold and logout) by changing the
 * activity's views and the shared CommonValues flags. Destroy shows a non-cancelable end dialog
 * whose OK is handled by PushDestroyOkListener. Hold pauses video and places a hold view at body
 * index 1, and unHold reverses this. Logout stops any ringing call, reports it and finishes the
 * activity. The receiver keeps any text chat view it removed on hold so that unHold can put it
 * back.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.View;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.common.PushHandlerCommon;
import com.library.hdfclibrary.common.WakeLocker;
import com.library.hdfclibrary.webservices.CallEndAsyncTask;
import com.mibevo.LmiDeviceManager.LmiVideoCapturer;

class PushReceiver extends BroadcastReceiver {
    final LibraryMainActivity activity;
    /**
     * Holds the text chat view taken out of body index 1 on hold. It is non-null only between a
     * hold received during text chat and the next unHold.
     */
    private View heldTextChatView;

    PushReceiver(LibraryMainActivity libraryMainActivity) {
        this.activity = libraryMainActivity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get extra data included in the Intent
        activity.newMessage = intent
                .getExtras().getString("message");
        // Waking up mobile if it is sleeping
        WakeLocker.acquire(activity.getApplicationContext());
        // The wake lock is held only across this log call and is released before the message is
        // parsed.
        Log.e("push received", activity.newMessage);
        // Releasing wake lock
        WakeLocker.release();

        // The parser is stored on the activity as p. Each check below re-reads its return string;
        // the checks are separate ifs, but one return string can match at most one of them.
        activity.p = new PushHandlerCommon(activity, activity.newMessage,"yes");
        activity.p.parsePush();

        if (activity.p.getPushReturnString()
                .equalsIgnoreCase("destroy")) {

            activity.closeOpenDialogs();

            // A destroy push with neither an active conference nor a ringing direct call only
            // closes the open dialogs.
            if (CommonValues.activeConference || CommonValues.isDirectCallRinging) {

                // activeConference is cleared at once, before the user taps OK.
                CommonValues.activeConference = false;

                if (CommonValues.isDirectCallRinging) {
                    try {
                        // Stops the ring and removes the pending incoming runnable. Any exception
                        // is only logged, and the dialog is still shown.
                        activity.mp.stop();
                        activity.mIncomingHandler.removeCallbacks(activity.mIncomingRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AlertDialog.Builder disposeDialog = new AlertDialog.Builder(
                        activity);
                AlertDialog alrtDialog = disposeDialog.create();
                alrtDialog.setTitle("End Call");

                String endDialogText = "\nThe conference has ended. Thank you for using our service.\n";


                alrtDialog.setMessage(endDialogText);
                // isDirectCallRinging is left set here. PushDestroyOkListener reads it to choose
                // between clearing it and uninitializing the app.
                alrtDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new PushDestroyOkListener(this,alrtDialog));

                alrtDialog.setCancelable(false);
                alrtDialog.setCanceledOnTouchOutside(false);
                alrtDialog.show();

            }
        }

        // if the agent puts the call on hold
        if (activity.p.getPushReturnString().equalsIgnoreCase("hold")) {

            activity.closeOpenDialogs();

            // Hold stops rendering, pauses bcView and the capturer, disables all video streams and
            // hides bcView. unHold undoes each of these steps.
            CommonValues.isCallOnHold = true;
            LibraryMainActivity.doRender = false;
            activity.bcView.onPause();
            LmiVideoCapturer.onActivityPause();
            LibraryMainActivity.app.DisableAllVideoStreams();
            activity.bcView.setVisibility(View.GONE);

            // In text chat, the chat view at index 1 is swapped for the hold view and saved. In
            // other modes, the hold view is inserted at index 1, which pushes the current child to
            // index 2, and the video and audio call buttons are hidden.
            if (CommonValues.isTextChat) {

                // unHold sets this back to true when it restores the text chat view.
                CommonValues.isTextChat = false;

                heldTextChatView = activity.frmLinBody.getChildAt(1);
                activity.frmLinBody.removeViewAt(1);
                activity.frmLinBody.addView(activity.getHoldCallView(), 1);
                activity.btnTextChatEndCall.setVisibility(View.GONE);
                activity.btnTextChatMenu.setVisibility(View.GONE);
            } else {
                activity.frmLinBody.addView(activity.getHoldCallView(), 1);
                activity.btnMenu.setVisibility(View.GONE);
                activity.endcall.setVisibility(View.GONE);
                activity.btnAudioCallMenu.setVisibility(View.GONE);
                activity.btnAudioCallEnd.setVisibility(View.GONE);
            }
        }


        // if un hold was received
        if (activity.p.getPushReturnString()
                .equalsIgnoreCase("unHold")) {

            // Resumes in roughly the reverse order of hold, then forces portrait orientation.
            activity.btnMenu.setVisibility(View.VISIBLE);
            activity.endcall.setVisibility(View.VISIBLE);

            CommonValues.isCallOnHold = false;
            LibraryMainActivity.doRender = true;
            activity.bcView.onResume();
            LmiVideoCapturer.onActivityResume();
            activity.bcView.setVisibility(View.VISIBLE);
            LibraryMainActivity.app.EnableAllVideoStreams();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Assumes the hold view sits at index 1. If a chat view was saved, it goes back to
            // index 1 and isTextChat is restored; otherwise the child pushed to index 2 moves back
            // to index 1.
            activity.frmLinBody.removeViewAt(1);
            if (heldTextChatView != null) {
                activity.frmLinBody.addView(heldTextChatView, 1);
                heldTextChatView = null;
                CommonValues.isTextChat = true;
            }

            // Restores the buttons of both layouts. An exception on any line is logged and skips
            // the remaining setVisibility calls.
            try {
                activity.btnTextChatMenu.setVisibility(View.VISIBLE);
                activity.btnTextChatEndCall.setVisibility(View.VISIBLE);
                activity.btnMenu.setVisibility(View.VISIBLE);
                activity.endcall.setVisibility(View.VISIBLE);

                activity.btnAudioCallMenu.setVisibility(View.VISIBLE);
                activity.btnAudioCallEnd.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }


        if (activity.p.getPushReturnString()
                .equalsIgnoreCase("logout")) {


            activity.closeOpenDialogs();

            // A direct call that is still ringing is silenced, reported as "missed" and taken out
            // of the ringing state before the logout is handled.
            if (CommonValues.isDirectCallRinging){

                try{
                    activity.mp.stop();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                // for direct call
                new CallEndAsyncTask(activity,"missed").execute();
                activity.mIncomingHandler.removeCallbacks(activity.mIncomingRunnable);
                CommonValues.isDirectCallRinging = false;
            }

            // With no active conference the activity just finishes. Otherwise the app is disposed,
            // callId is reset to "na", the call is reported as "ended" using the receiver's
            // context, and then the activity finishes.
            if (!CommonValues.activeConference) {
                activity.finish();
            } else{

                LibraryMainActivity.app.Dispose();
                CommonValues.callId = "na";
                CommonValues.activeConference = false;
                new CallEndAsyncTask(context,"ended").execute();
                activity.finish();
            }

        }

    }
}
