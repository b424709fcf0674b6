package com.library.hdfclibrary.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.hdfclibrary.chat.ChatRowAdapterView;
import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.common.PushHandlerCommon;
import com.library.standin.BankServiceStandIn;
import com.library.standin.VideoPortalStandIn;
import com.mibevo.vidyosample.MibevoSdkStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The call screen with the bank, the portal and the socket server standing in.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest extends VideoTestSupport {

    private LibraryMainActivity joinCall() throws Exception {
        registerCustomer("Loans", "Video");
        library.setLanguage("hindi");
        final LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        a.btnCall.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.activeConference && a.bcView.getParent() != null;
            }
        });
        return a;
    }

    /** A text call that waits in the queue: all agents are busy. */
    private LibraryMainActivity queueTextCall() throws Exception {
        registerCustomer("Cards", "Text");
        standIns.bank.agentsBusy = true;
        final LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        a.btnCall.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.isJoinDialog;
            }
        });
        return a;
    }

    @Test
    public void callAnAgentChatHoldHangUpAndGiveFeedback() throws Exception {
        final LibraryMainActivity a = joinCall();
        BankServiceStandIn.Call call = standIns.bank.callsOf(CUSTOMER).get(0);
        assertEquals("Loans", call.service);
        assertEquals("hindi", call.language);
        assertEquals(call.callId, CommonValues.callId);
        final VideoPortalStandIn.Room room = standIns.portal.room(call.roomKey);
        assertEquals(Arrays.asList(CUSTOMER), room.joinedGuests());
        final MibevoSdkStandIn sdk = (MibevoSdkStandIn) LibraryMainActivity.app;
        assertTrue(sdk.mediaStarted);
        assertEquals("Asha Rao", CommonValues.agentName);

        // the agent writes, the customer answers
        standIns.portal.agentSays(call.roomKey, "Hello, how can I help?");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.chatArrayList.size() == 1;
            }
        });
        assertEquals("someoneElse", CommonValues.chatArrayList.get(0).getSender());
        assertTrue(CommonValues.chatArrayList.get(0).getMessage().endsWith("#Asha Rao$Hello, how can I help?"));
        a.edtChat.setText("I need a home loan");
        a.btnSend.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return room.chat().size() == 2;
            }
        });
        assertArrayEquals(new String[] {CUSTOMER, "I need a home loan"}, room.chat().get(1));
        assertEquals("me", CommonValues.chatArrayList.get(1).getSender());

        // the agent holds the call and comes back
        standIns.bank.hold(call.callId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.isCallOnHold;
            }
        });
        assertFalse(sdk.videoStreamsEnabled);
        assertEquals(View.GONE, a.endcall.getVisibility());
        standIns.bank.unhold(call.callId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !CommonValues.isCallOnHold;
            }
        });
        assertTrue(sdk.videoStreamsEnabled);
        assertTrue(CommonValues.isTextChat);
        assertEquals(2, a.frmLinBody.getChildCount());

        // the customer hangs up
        a.endcall.performClick();
        a.btnEndCallConfirm.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !standIns.bank.callEnds.isEmpty() && room.joinedGuests().isEmpty();
            }
        });
        assertEquals("ended", standIns.bank.callEnds.get(0).get("status"));
        assertFalse(sdk.isInConference());
        assertFalse(CommonValues.activeConference);

        // feedback
        a.ratBar.setRating(4);
        a.edtDesc.setText("Quick & clear");
        a.btnFeedbackSubmit.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
        Map<String, String> feedback = standIns.bank.feedback.get(0);
        assertEquals(call.callId, feedback.get("callId"));
        assertEquals("Quick & clear", feedback.get("text"));
        assertEquals("4", feedback.get("rating"));
    }

    @Test
    public void aQueuedTextCallJoinsWhenAnAgentPicksItUp() throws Exception {
        final LibraryMainActivity a = queueTextCall();
        BankServiceStandIn.Call call = standIns.bank.callsOf(CUSTOMER).get(0);
        assertEquals(call.callId, CommonValues.callId);
        assertEquals(null, call.roomKey);

        standIns.bank.pickUp(call.callId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.activeConference && CommonValues.isTextChat;
            }
        });
        assertEquals(2, standIns.bank.callInfoRequests.size());
        assertEquals(call.callId, standIns.bank.callInfoRequests.get(1).get("incommingCallId"));
        assertEquals(Arrays.asList(CUSTOMER), standIns.portal.room(call.roomKey).joinedGuests());
        MibevoSdkStandIn sdk = (MibevoSdkStandIn) LibraryMainActivity.app;
        assertTrue(sdk.cameraMuted);
        assertFalse(sdk.videoStreamsEnabled);
        assertEquals(2, a.frmLinBody.getChildCount());
    }

    @Test
    public void theCallInfoIsNotLoggedInPlainText() throws Exception {
        joinCall();
        BankServiceStandIn.Call call = standIns.bank.callsOf(CUSTOMER).get(0);
        List<ShadowLog.LogItem> requests = ShadowLog.getLogsForTag("getincoming request");
        List<ShadowLog.LogItem> portals = ShadowLog.getLogsForTag("full portal");
        assertFalse(requests.isEmpty());
        assertFalse(portals.isEmpty());
        List<ShadowLog.LogItem> logged = new ArrayList<ShadowLog.LogItem>(requests);
        logged.addAll(portals);
        for (ShadowLog.LogItem item : logged) {
            assertFalse(item.msg, item.msg.contains(CUSTOMER) || item.msg.contains(call.roomKey));
        }
    }

    @Test
    public void aScheduledCallWhileAQueuedCallWaitsIsRefusedAndTheQueuedCallStillJoins() throws Exception {
        queueTextCall();
        BankServiceStandIn.Call call = standIns.bank.callsOf(CUSTOMER).get(0);

        BankServiceStandIn.Call scheduled = standIns.bank.scheduledCallDue(CUSTOMER);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !standIns.bank.loginInfo.isEmpty();
            }
        });
        assertEquals("Busy", standIns.bank.loginInfo.get(0).get("status"));
        assertEquals(scheduled.callId, standIns.bank.loginInfo.get(0).get("callId"));
        assertEquals(call.callId, CommonValues.callId);

        standIns.bank.pickUp(call.callId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.activeConference;
            }
        });
        assertEquals(call.callId, standIns.bank.callInfoRequests.get(1).get("incommingCallId"));
        assertEquals(Arrays.asList(CUSTOMER), standIns.portal.room(call.roomKey).joinedGuests());
    }

    @Test
    public void anSdkMessageShowsInTheChat() {
        LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        LibraryMainActivity.app = new MibevoSdkStandIn(new CallMessageHandler(a));
        LibraryMainActivity.app.messageBox("Your network is weak");
        ShadowLooper.idleMainLooper();
        assertEquals(1, CommonValues.chatArrayList.size());
        assertTrue(CommonValues.chatArrayList.get(0).getMessage().endsWith("#$Your network is weak"));
        assertTrue(CommonValues.isTextChat);
        // the row: date, then the bubble
        ChatRowAdapterView row = (ChatRowAdapterView) CommonValues.chatAdapter.getView(0, null, a.frmLinBody);
        LinearLayout bubbleRow = (LinearLayout) row.getChildAt(1);
        TextView bubble = (TextView) bubbleRow.getChildAt(1);
        assertEquals("Your network is weak", bubble.getText().toString());
        assertTrue(bubble.getBackground() instanceof NinePatchDrawable);
    }

    @Test
    public void anIncomingSocketCallRingsAndIsReportedMissedWhenUnanswered() throws Exception {
        registerCustomer("Loans", "Video");
        // the video entry opened twice more: each opening's line replaces the one before
        registerCustomer("Loans", "Video");
        registerCustomer("Loans", "Video");
        BankServiceStandIn.Call call = standIns.bank.directCall(CUSTOMER, true);
        final ShadowActivity shadowHost = shadowOf(host);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowHost.peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowHost.getNextStartedActivity();
        assertEquals(LibraryMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("incoming", intent.getStringExtra("incoming"));
        assertEquals(call.callId, intent.getStringExtra("callId"));

        final LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class, intent).setup().get();
        assertTrue(CommonValues.isDirectCallRinging);
        assertEquals(View.VISIBLE, a.btnAnswer.getVisibility());

        ShadowLooper.idleMainLooper(LibraryMainActivity.RING_TIMEOUT, TimeUnit.MILLISECONDS);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !standIns.bank.callEnds.isEmpty();
            }
        });
        assertEquals("missed", standIns.bank.callEnds.get(0).get("status"));
        assertEquals("missed", call.state);
        assertTrue(a.isFinishing());
        assertFalse(CommonValues.isDirectCallRinging);
    }

    @Test
    public void anIncomingPushCallOpensTheCallScreenAndAnswersIt() throws Exception {
        registerCustomer("Loans", "Video");
        standIns.bank.agentsBusy = true;
        BankServiceStandIn.Call call = standIns.bank.directCall(CUSTOMER, true);
        shadowOf(host).getNextStartedActivity();
        String push = "{\"pushData\":\"directCall\",\"show\":\"1\",\"url\":\""
                + standIns.portal.roomUrl(call.roomKey) + "\",\"id\":\"" + call.callId + "||"
                + call.agentId + "\"}";
        PushHandlerCommon handler = new PushHandlerCommon(host, push, "no");
        handler.parsePush();
        assertEquals("directcall", handler.getPushReturnString());

        Intent intent = shadowOf(host).getNextStartedActivity();
        final LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class, intent).setup().get();
        a.btnAnswer.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonValues.activeConference && a.bcView.getParent() != null;
            }
        });
        assertEquals(Arrays.asList(CUSTOMER), standIns.portal.room(call.roomKey).joinedGuests());
    }

    @Test
    public void scheduleACall() throws Exception {
        registerCustomer("Loans", "Video");
        LibraryMainActivity a = Robolectric.buildActivity(LibraryMainActivity.class).setup().get();
        a.btnSchedule.performClick();
        a.txtDate.performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(2031, 2, 14);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        a.txtTime.performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(10, 30);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        a.btnScheduleSubmit.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !standIns.bank.schedules.isEmpty() && ShadowDialog.getLatestDialog() != null
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Map<String, String> schedule = standIns.bank.schedules.get(0);
        assertEquals(CUSTOMER, schedule.get("customerId"));
        assertEquals("14-Mar-2031", schedule.get("date"));
        assertEquals("10:30", schedule.get("time"));
        assertEquals("Loans", schedule.get("service"));
        assertEquals("ravi@example.in", schedule.get("callPreferenceEmail"));
        assertEquals("9876543210", schedule.get("callPreferenceMobileNo"));
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle() != null);
    }

    @Test
    public void sendAPhotoDuringACall() throws Exception {
        final LibraryMainActivity a = joinCall();
        a.btnMenu.performClick();
        a.menuPhoto.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        // the camera writes the photo where it was asked to
        byte[] photo = new byte[3000];
        for (int i = 0; i < photo.length; i++) {
            photo[i] = (byte) (i * 7);
        }
        File file = new File(CommonValues.strLastImagePath);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(photo);
        out.close();
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Photo sent".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertArrayEquals(photo, standIns.bank.uploadedFiles.get(0));
        String fileName = standIns.bank.uploads.get(0).get("fileName");
        assertTrue(fileName, fileName.startsWith(CUSTOMER + "-") && fileName.endsWith(".jpg"));
    }
}
