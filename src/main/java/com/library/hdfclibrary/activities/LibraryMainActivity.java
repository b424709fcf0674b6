package com.library.hdfclibrary.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.library.hdfclibrary.chat.ChatRowAdapterView;
import com.library.hdfclibrary.chat.ChatRowModel;
import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.common.PushHandlerCommon;
import com.library.hdfclibrary.interfaces.AgentImageInterface;
import com.library.hdfclibrary.interfaces.FeedbackSubmitInterface;
import com.library.hdfclibrary.interfaces.GetIncomingCallInfoInterface;
import com.library.hdfclibrary.interfaces.ImageUploadInterface;
import com.library.hdfclibrary.interfaces.RetrieveAgentImageInterface;
import com.library.hdfclibrary.interfaces.ScheduleCallInterface;
import com.library.hdfclibrary.resources.SecondImageStore;
import com.library.hdfclibrary.webservices.AgentImageAsyncTask;
import com.library.hdfclibrary.webservices.AudioOrVideoServiceAsyncTask;
import com.library.hdfclibrary.webservices.CameraPrivacyAsyncTask;
import com.library.hdfclibrary.webservices.DownloadAgentImageAsyncTask;
import com.library.hdfclibrary.webservices.FeedbackAsyncTask;
import com.library.hdfclibrary.webservices.GetIncomingCallInfoAsyncTask;
import com.library.hdfclibrary.webservices.SetScheduleCallAsyncTask;
import com.library.hdfclibrary.webservices.UploadImageToServer;
import com.mibevo.LmiDeviceManager.LmiVideoCapturer;
import com.mibevo.vidyosample.MibevoSampleApplication;
import com.mibevo.vidyosample.MibevoSdkStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The call screen. Without extras it offers a call to an agent, a scheduled call and the
 * bandwidth check; started with the extra "incoming" it rings for a call the bank places. It
 * joins the call through the video SDK, shows the video or the text chat, handles hold, hang up,
 * the call menu and a photo sent during the call, and asks for feedback when the call ends.
 * Its views are built in code.
 */
public class LibraryMainActivity extends Activity implements GetIncomingCallInfoInterface,
        AgentImageInterface, RetrieveAgentImageInterface, FeedbackSubmitInterface,
        ScheduleCallInterface, ImageUploadInterface {

    /**
     * The action of the broadcasts that carry a push message (extra "message") to this screen.
     */
    public static final String PUSH_ACTION = "push";

    // how long an incoming call rings, a queued call waits, and the agent has to join
    static final long RING_TIMEOUT = 45 * 1000;
    static final long QUEUE_TIMEOUT = 120 * 1000;
    static final long AGENT_JOIN_TIMEOUT = 60 * 1000;
    private static final long PARTICIPANT_POLL = 1000;

    private static final String PICK_SERVICE = "Select a service";

    public static MibevoSampleApplication app;
    public static boolean doRender = false;
    public static boolean __menuToShow = false;
    public static int advice = 0;

    // body of the screen; its children change with the stage of the call
    LinearLayout mainBody, linHeader, frmLinBody;
    FrameLayout videoPanel;
    GLSurfaceView bcView;
    Button btnMenu, endcall, btnAudioCallMenu, btnAudioCallEnd, btnTextChatMenu,
            btnTextChatEndCall;
    Button btnCall, btnSchedule, btnBandwidth, btnAnswer, btnDecline, btnSend, btnPhoto;
    Button btnScheduleSubmit, btnFeedbackSubmit, btnEndCallConfirm, btnEndCallCancel;
    Button menuChat, menuPhoto, menuAudioVideo, menuPrivacy, menuCamera, menuEnd;
    TextView txtCategoryPicker, txtDate, txtTime, txtFeedbackWarning, txtIncoming;
    EditText edtDesc, edtChat;
    RatingBar ratBar;
    ImageView imgAgent;
    Bitmap agentBitmap;

    AlertDialog alertDialog_endCall, callMenu;
    AlertDialog.Builder menuBuilder;
    ProgressDialog conferenceJoinDialog, uploadDialog;
    ArrayAdapter<String> categoryAdapter;

    // the call
    Handler message_handler;
    final Handler delayJoinHandler = new Handler();
    final Handler mIncomingHandler = new Handler();
    Runnable mIncomingRunnable;
    Timer conferenceTimer;
    MediaPlayer mp;
    PushHandlerCommon p;
    String newMessage;
    StringBuffer messagehandler;
    ChatRowModel model;
    int usedCamera = 1;
    boolean privacyOn;
    boolean heldTextChat;

    // the photo sent during the call
    UploadImageToServer uploadImageToServer;
    StringBuffer fileContent = new StringBuffer();
    StringBuffer inCodedByteArray = new StringBuffer();

    // the scheduled call's date and time
    int pYear, pDay, pHour, pMinute;
    String pMonth;
    boolean dateSet, timeSet;

    SocketBroadcastReceiver socketReceiver;
    PushReceiver pushReceiver;
    private Context hostContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // socket messages now reach this screen by broadcast
        hostContext = CommonValues.context;
        CommonValues.context = this;

        mainBody = new LinearLayout(this);
        mainBody.setOrientation(LinearLayout.VERTICAL);
        mainBody.setBackgroundColor(Color.WHITE);
        linHeader = new LinearLayout(this);
        linHeader.addView(differentActionBars());
        mainBody.addView(linHeader);
        frmLinBody = new LinearLayout(this);
        frmLinBody.setOrientation(LinearLayout.VERTICAL);
        mainBody.addView(frmLinBody, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(mainBody);

        bcView = new GLSurfaceView(this);
        bcView.setRenderer(new VideoRenderer());
        btnMenu = button("Menu", "#004A8F", new OpenMenuListener(this));
        endcall = button("End call", "#C62828", new TerminatePopUpListener(this));
        btnAudioCallMenu = button("Menu", "#004A8F", new OpenMenuListener(this));
        btnAudioCallEnd = button("End call", "#C62828",
                new TerminatePopupAfterCloseClickListener(this));
        btnTextChatMenu = button("Menu", "#004A8F", new OpenMenuListener(this));
        btnTextChatEndCall = button("End chat", "#C62828", new TerminatePopupClickListener(this));

        CommonValues.chatArrayList.clear();
        CommonValues.chatText = new StringBuffer();
        CommonValues.chatAdapter = new ArrayAdapter<ChatRowModel>(this, 0,
                CommonValues.chatArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return new ChatRowAdapterView(LibraryMainActivity.this, getItem(position));
            }
        };
        ArrayList<String> categories = new ArrayList<String>(CommonValues.categoryList);
        if (categories.isEmpty() && CommonValues.category.length() > 0) {
            categories.add(CommonValues.category);
        }
        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                categories);

        CommonValues.isTextChat = false;
        CommonValues.isInAudioCall = false;
        CommonValues.isCallOnHold = false;

        socketReceiver = new SocketBroadcastReceiver();
        pushReceiver = new PushReceiver(this);
        register(socketReceiver, "socket");
        register(pushReceiver, PUSH_ACTION);

        if ("incoming".equals(getIntent().getStringExtra("incoming"))) {
            showIncomingCall();
        } else {
            showHome();
        }
    }

    private void register(BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, new IntentFilter(action));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new HeaderRefreshRunnable(this, linHeader));
        if (CommonValues.activeConference && doRender) {
            bcView.onResume();
            LmiVideoCapturer.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (CommonValues.activeConference && doRender) {
            bcView.onPause();
            LmiVideoCapturer.onActivityPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(socketReceiver);
        unregisterReceiver(pushReceiver);
        delayJoinHandler.removeCallbacksAndMessages(null);
        mIncomingHandler.removeCallbacksAndMessages(null);
        if (conferenceTimer != null) {
            conferenceTimer.cancel();
        }
        if (mp != null) {
            try {
                mp.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // leaving the screen leaves the call
        if (app != null && (CommonValues.activeConference || CommonValues.isTryingToConnect)) {
            app.uninitialize();
        }
        CommonValues.activeConference = false;
        CommonValues.isTryingToConnect = false;
        CommonValues.isJoinDialog = false;
        __menuToShow = false;
        if (CommonValues.context == this) {
            CommonValues.context = hostContext;
        }
    }

    @Override
    public void onBackPressed() {
        if (CommonValues.activeConference) {
            closeOpenDialogs();
            showTerminatePopUp();
        } else if (CommonValues.isDirectCallRinging && mIncomingRunnable != null) {
            declineIncoming();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && __menuToShow) {
            new OpenMenuListener(this).onClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ------------------------------------------------------------------ screens

    /**
     * The header: the logo of the customer's type on its colour.
     */
    LinearLayout differentActionBars() {
        LinearLayout linActionBar = new LinearLayout(this);
        linActionBar.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, CommonValues.convertPxToDp(48, this)));
        ImageView imgLogo = new ImageView(this);
        LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        logoParams.gravity = Gravity.CENTER;
        linActionBar.addView(imgLogo, logoParams);

        String col;
        String logo;
        String type = CommonValues.customerType;
        if (type.equalsIgnoreCase("classic") || type.equalsIgnoreCase("_cla")) {
            col = "#AECDEC";
            logo = SecondImageStore.classic;
        } else if (type.equalsIgnoreCase("preferred") || type.equalsIgnoreCase("_pre")) {
            col = "#E9C360";
            logo = SecondImageStore.preferred;
        } else if (type.equalsIgnoreCase("imperia") || type.equalsIgnoreCase("_imp")) {
            col = "#5B0E38";
            logo = SecondImageStore.imperia;
        } else {
            col = "#004A8A";
            logo = SecondImageStore.defaultLogo;
        }
        byte[] decoded = Base64.decode(logo.getBytes(), 0);
        imgLogo.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
        linActionBar.setBackgroundColor(Color.parseColor(col));
        return linActionBar;
    }

    /**
     * The first view: the service to call about, a call now, a scheduled call, the bandwidth check.
     */
    void showHome() {
        frmLinBody.removeAllViews();
        LinearLayout home = column();
        home.addView(title("Video Banking"));
        home.addView(label("Talk to us face to face about"));
        home.addView(categoryPicker());
        btnCall = button("Call now", "#20880D", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall();
            }
        });
        btnSchedule = button("Schedule a call", "#004A8F", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSchedule();
            }
        });
        btnBandwidth = button("Check bandwidth", "#666666", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LibraryMainActivity.this, CheckBandwidth.class));
            }
        });
        home.addView(btnCall);
        home.addView(btnSchedule);
        home.addView(btnBandwidth);
        frmLinBody.addView(home);
    }

    private TextView categoryPicker() {
        txtCategoryPicker = label(CommonValues.category.length() > 0 ? CommonValues.category
                : categoryAdapter.getCount() > 0 ? categoryAdapter.getItem(0) : PICK_SERVICE);
        txtCategoryPicker.setTextColor(Color.parseColor("#004A8F"));
        txtCategoryPicker.setBackgroundColor(Color.parseColor("#DDE3EF"));
        txtCategoryPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(LibraryMainActivity.this).setTitle("Services")
                        .setAdapter(categoryAdapter,
                                new CategorySelectListener(LibraryMainActivity.this))
                        .show();
            }
        });
        return txtCategoryPicker;
    }

    private boolean takeCategory() {
        String chosen = txtCategoryPicker.getText().toString();
        if (chosen.equals(PICK_SERVICE)) {
            Toast.makeText(this, "Please select a service", Toast.LENGTH_SHORT).show();
            return false;
        }
        CommonValues.category = chosen;
        return true;
    }

    /**
     * Asks the bank for an agent. The answer comes to getIncomingCallInfo.
     */
    void startCall() {
        if (!takeCategory()) {
            return;
        }
        CommonValues.callId = "na";
        CommonValues.isTryingToConnect = true;
        CommonValues.isScheduleCall = false;
        CommonValues.isDirectCall = false;
        conferenceJoinDialog = new ProgressDialog(this);
        conferenceJoinDialog.setMessage("Connecting you to an agent, please wait...");
        conferenceJoinDialog.setCancelable(false);
        conferenceJoinDialog.show();
        requestCallInfo();
    }

    void requestCallInfo() {
        GetIncomingCallInfoAsyncTask task = new GetIncomingCallInfoAsyncTask(this);
        task.delegate = this;
        task.execute();
    }

    /**
     * The bank's answer: [2, callId, ...] while the call waits for an agent, [1, agentId, callId,
     * category, customerId, language, service, status, detail, portal, room key] once an agent
     * has it, with "serverIsOnDownTime" as status when the service is down.
     */
    @Override
    public void getIncomingCallInfo(ArrayList<String> incomingCallInfo) {
        if (incomingCallInfo.size() > 6 && "2".equals(incomingCallInfo.get(0))) {
            // queued: an agent picks it up by a socket message
            if (conferenceJoinDialog == null) {
                conferenceJoinDialog = new ProgressDialog(this);
                conferenceJoinDialog.setCancelable(false);
            }
            conferenceJoinDialog.setMessage("All our agents are busy. Please stay on, an agent"
                    + " will take your call shortly...");
            if (!conferenceJoinDialog.isShowing()) {
                conferenceJoinDialog.show();
            }
            CommonValues.isJoinDialog = true;
            conferenceTimer = new Timer();
            conferenceTimer.schedule(new CallMissedTimerTask(this, conferenceTimer), QUEUE_TIMEOUT);
        } else if (incomingCallInfo.size() > 7 && "1".equals(incomingCallInfo.get(0))
                && "serverIsOnDownTime".equalsIgnoreCase(incomingCallInfo.get(7))) {
            showDowntime();
        } else if (incomingCallInfo.size() > 10 && "1".equals(incomingCallInfo.get(0))) {
            CommonValues.agentId = incomingCallInfo.get(1);
            CommonValues.portal = incomingCallInfo.get(9);
            CommonValues.roomKey = incomingCallInfo.get(10);
            joinConference();
        } else {
            notPickedUp();
        }
    }

    private void showDowntime() {
        dismissJoinDialog();
        CommonValues.isTryingToConnect = false;
        AlertDialog downtimeDialog = new AlertDialog.Builder(this).create();
        downtimeDialog.setTitle("Video Banking");
        downtimeDialog.setMessage("Video banking is not available from " + CommonValues.startTime
                + " to " + CommonValues.endTime + ". " + CommonValues.downTimeReason);
        downtimeDialog.setCancelable(false);
        downtimeDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DowntimeDialogClickListener(this, downtimeDialog));
        downtimeDialog.show();
    }

    private void notPickedUp() {
        dismissJoinDialog();
        CommonValues.isTryingToConnect = false;
        AlertDialog didNotPickUpDialog = new AlertDialog.Builder(this).create();
        didNotPickUpDialog.setTitle("Video Banking");
        didNotPickUpDialog.setMessage("Sorry, no agent could take your call now. Please try"
                + " again later or schedule a call.");
        didNotPickUpDialog.setCancelable(false);
        didNotPickUpDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new NotPickedUpDialogClickListener(this, didNotPickUpDialog));
        didNotPickUpDialog.show();
    }

    private void dismissJoinDialog() {
        if (conferenceJoinDialog != null && conferenceJoinDialog.isShowing()) {
            conferenceJoinDialog.dismiss();
        }
    }

    /**
     * Joins the room in CommonValues.portal and roomKey through the SDK, then waits for the agent
     * to be in the room before showing the call.
     */
    void joinConference() {
        CommonValues.isTryingToConnect = true;
        if (CommonValues.chatType.equalsIgnoreCase("video")) {
            message_handler = new CallMessageHandler(this);
        } else {
            message_handler = new ChatMessageHandler(this);
        }
        app = new MibevoSdkStandIn(message_handler);
        if (!app.initialize(getFilesDir().getAbsolutePath(), this)) {
            notPickedUp();
            return;
        }
        CommonValues.callIdCopy = CommonValues.callId;
        if (CommonValues.agentId.length() > 0) {
            AgentImageAsyncTask agentImage = new AgentImageAsyncTask(this);
            agentImage.delegate = this;
            agentImage.execute();
        }

        if (conferenceJoinDialog == null) {
            conferenceJoinDialog = new ProgressDialog(this);
            conferenceJoinDialog.setCancelable(false);
        }
        conferenceJoinDialog.setMessage("Connecting you to " + agentLabel() + ", please wait...");
        if (!conferenceJoinDialog.isShowing()) {
            conferenceJoinDialog.show();
        }
        CommonValues.isJoinDialog = true;
        conferenceTimer = new Timer();
        conferenceTimer.schedule(new AgentMissedTimerTask(this, conferenceTimer), AGENT_JOIN_TIMEOUT);

        final MibevoSampleApplication joining = app;
        final String portal = CommonValues.portal;
        final String roomKey = CommonValues.roomKey;
        final String user = CommonValues.userName;
        new Thread(new Runnable() {
            @Override
            public void run() {
                joining.joinconference(portal, roomKey, user);
            }
        }, "join-conference").start();
        delayJoinHandler.postDelayed(agentPoll, PARTICIPANT_POLL);
    }

    private String agentLabel() {
        return CommonValues.agentName.length() > 0 ? CommonValues.agentName : "an agent";
    }

    // looks for the agent in the room until the agent is there
    private final Runnable agentPoll = new Runnable() {
        @Override
        public void run() {
            if (app != null && app.getNoOfparticipant() > 1) {
                agentJoined();
            } else {
                delayJoinHandler.postDelayed(this, PARTICIPANT_POLL);
            }
        }
    };

    private void agentJoined() {
        if (conferenceTimer != null) {
            conferenceTimer.cancel();
        }
        CommonValues.isJoinDialog = false;
        CommonValues.isTryingToConnect = false;
        CommonValues.agentPickedUp = true;
        CommonValues.activeConference = true;
        dismissJoinDialog();
        delayJoinHandler.post(new JoinViewRunnable(this, delayJoinHandler));
    }

    /**
     * The video with the menu and end buttons over it; a chat opened later goes below it.
     */
    void getMainConferenceView() {
        closeOpenDialogs();
        CommonValues.isTextChat = false;
        CommonValues.isInAudioCall = false;
        frmLinBody.removeAllViews();
        videoPanel = new FrameLayout(this);
        videoPanel.setBackgroundColor(Color.BLACK);
        detach(bcView);
        bcView.setVisibility(View.VISIBLE);
        videoPanel.addView(bcView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        bar.addView(detach(btnMenu));
        bar.addView(detach(endcall));
        btnMenu.setVisibility(View.VISIBLE);
        endcall.setVisibility(View.VISIBLE);
        videoPanel.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        frmLinBody.addView(videoPanel, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        __menuToShow = true;
    }

    /**
     * The text chat: who the customer talks to, then the chat.
     */
    void getTextConferenceView() {
        closeOpenDialogs();
        frmLinBody.removeAllViews();
        TextView agentBar = label("Chat with " + agentLabel());
        frmLinBody.addView(agentBar);
        frmLinBody.addView(getTextChatView());
        CommonValues.isTextChat = true;
        __menuToShow = true;
    }

    /**
     * The chat: the messages, a line to write in, and the chat's buttons.
     */
    View getTextChatView() {
        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        ListView chatList = new ListView(this);
        chatList.setAdapter(CommonValues.chatAdapter);
        chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatList.setStackFromBottom(true);
        panel.addView(chatList, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout inputRow = new LinearLayout(this);
        edtChat = new EditText(this);
        edtChat.setHint("Type a message");
        inputRow.addView(edtChat, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        btnSend = button("Send", "#004A8F", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendChat();
            }
        });
        inputRow.addView(btnSend);
        panel.addView(inputRow);

        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.CENTER);
        btnPhoto = button("Photo", "#666666", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new CaptureImageRunnable2(LibraryMainActivity.this));
            }
        });
        actions.addView(btnPhoto);
        actions.addView(detach(btnTextChatMenu));
        actions.addView(detach(btnTextChatEndCall));
        btnTextChatMenu.setVisibility(View.VISIBLE);
        btnTextChatEndCall.setVisibility(View.VISIBLE);
        panel.addView(actions);
        return panel;
    }

    void sendChat() {
        String text = edtChat.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        String stamp = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a", Locale.US).format(new Date());
        model = new ChatRowModel("me", stamp + "#" + CommonValues.firstName + "$" + text);
        CommonValues.chatArrayList.add(model);
        CommonValues.chatAdapter.notifyDataSetChanged();
        app.GroupChat(text);
        edtChat.setText("");
    }

    /**
     * Audio only: the agent's name and picture with the call's buttons.
     */
    View getAudioCallView() {
        LinearLayout audio = column();
        imgAgent = new ImageView(this);
        if (agentBitmap != null) {
            imgAgent.setImageBitmap(agentBitmap);
        }
        audio.addView(imgAgent);
        audio.addView(title("Audio call with " + agentLabel()));
        LinearLayout actions = new LinearLayout(this);
        actions.setGravity(Gravity.CENTER);
        actions.addView(detach(btnAudioCallMenu));
        actions.addView(detach(btnAudioCallEnd));
        btnAudioCallMenu.setVisibility(View.VISIBLE);
        btnAudioCallEnd.setVisibility(View.VISIBLE);
        audio.addView(actions);
        return audio;
    }

    View getHoldCallView() {
        LinearLayout hold = column();
        hold.addView(title("Your call is on hold"));
        hold.addView(label("Please stay on the line, the agent will be back shortly."));
        return hold;
    }

    /**
     * After the call: the rating and a few words about it.
     */
    View getCallEndThankYouView() {
        LinearLayout thanks = column();
        thanks.addView(title("Thank you for banking with us"));
        thanks.addView(label("How was your call?"));
        ratBar = new RatingBar(this);
        ratBar.setNumStars(5);
        ratBar.setStepSize(1f);
        ratBar.setOnRatingBarChangeListener(new RatingColorListener(this));
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ratingParams.gravity = Gravity.CENTER_HORIZONTAL;
        thanks.addView(ratBar, ratingParams);
        edtDesc = new EditText(this);
        edtDesc.setHint("Tell us more (optional)");
        edtDesc.addTextChangedListener(new FeedbackTextWatcher(this));
        thanks.addView(edtDesc);
        txtFeedbackWarning = label("250 characters left");
        txtFeedbackWarning.setTextColor(Color.GRAY);
        thanks.addView(txtFeedbackWarning);
        btnFeedbackSubmit = button("Submit", "#20880D", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbackAsyncTask feedback = new FeedbackAsyncTask(LibraryMainActivity.this,
                        (int) ratBar.getRating(), edtDesc.getText().toString());
                feedback.delegate = LibraryMainActivity.this;
                feedback.execute();
            }
        });
        thanks.addView(btnFeedbackSubmit);
        thanks.addView(button("Close", "#666666", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        __menuToShow = false;
        return thanks;
    }

    @Override
    public void onFeedbackSubmissionCompleted(String response_message) {
        if (response_message.equalsIgnoreCase("true")) {
            Toast.makeText(this, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
            mIncomingHandler.postDelayed(new CloseActivityRunnable(this), 1500);
        } else {
            Toast.makeText(this, "Your feedback could not be sent, please try again",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether to end the call; ending it is ConfirmEndCallListener's.
     */
    void showTerminatePopUp() {
        LinearLayout content = column();
        content.addView(label("Do you want to end this call?"));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        btnEndCallCancel = button("Cancel", "#666666", null);
        btnEndCallConfirm = button("End call", "#C62828", null);
        btnEndCallCancel.setOnClickListener(new DismissEndCallListener(this));
        btnEndCallConfirm.setOnClickListener(new ConfirmEndCallListener(this, btnEndCallCancel,
                btnEndCallConfirm));
        buttons.addView(btnEndCallCancel);
        buttons.addView(btnEndCallConfirm);
        content.addView(buttons);
        alertDialog_endCall = new AlertDialog.Builder(this).setView(content).create();
        alertDialog_endCall.show();
    }

    void closeOpenDialogs() {
        if (callMenu != null && callMenu.isShowing()) {
            callMenu.dismiss();
        }
        if (alertDialog_endCall != null && alertDialog_endCall.isShowing()) {
            alertDialog_endCall.dismiss();
        }
    }

    /**
     * The call menu: chat, a photo, audio only or video, privacy, the other camera, end.
     */
    View getMenuLayout() {
        LinearLayout menu = column();
        menuChat = button("Chat", "#004A8F", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenDialogs();
                if (!CommonValues.isTextChat) {
                    CommonValues.isTextChat = true;
                    frmLinBody.addView(getTextChatView(), CommonValues.isInAudioCall ? 2 : 1);
                }
            }
        });
        menuPhoto = button("Send a photo", "#004A8F", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenDialogs();
                runOnUiThread(new CaptureImageRunnable(LibraryMainActivity.this));
            }
        });
        menuAudioVideo = button(CommonValues.isInAudioCall ? "Switch to video" : "Audio only",
                "#004A8F", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchAudioVideo();
                    }
                });
        menuPrivacy = button(privacyOn ? "Show my video" : "Hide my video", "#004A8F",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOpenDialogs();
                        privacyOn = !privacyOn;
                        new CameraPrivacyAsyncTask(LibraryMainActivity.this,
                                String.valueOf(privacyOn)).execute();
                        app.MuteCamera(privacyOn);
                    }
                });
        menuCamera = button("Switch camera", "#004A8F", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeOpenDialogs();
                usedCamera = usedCamera == 1 ? 0 : 1;
                app.SetCameraDevice(usedCamera);
            }
        });
        menuEnd = button("End call", "#C62828", new TerminatePopupClickListener(this));
        menu.addView(menuChat);
        menu.addView(menuPhoto);
        // a text call has no camera to switch or hide
        if (CommonValues.chatType.equalsIgnoreCase("video")) {
            menu.addView(menuAudioVideo);
            menu.addView(menuPrivacy);
            menu.addView(menuCamera);
        }
        menu.addView(menuEnd);
        return menu;
    }

    void switchAudioVideo() {
        closeOpenDialogs();
        if (!CommonValues.isInAudioCall) {
            new AudioOrVideoServiceAsyncTask(this, "Audio").execute();
            CommonValues.isInAudioCall = true;
            doRender = false;
            app.MuteCamera(true);
            app.DisableAllVideoStreams();
            videoPanel.setVisibility(View.GONE);
            frmLinBody.addView(getAudioCallView(), 1);
        } else {
            new AudioOrVideoServiceAsyncTask(this, "Video").execute();
            CommonValues.isInAudioCall = false;
            frmLinBody.removeViewAt(1);
            doRender = true;
            app.MuteCamera(privacyOn);
            app.EnableAllVideoStreams();
            videoPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the SDK has started the call.
     */
    void startDevices() {
        doRender = true;
        bcView.onResume();
        LmiVideoCapturer.onActivityResume();
    }

    static void stopDevices() {
        doRender = false;
        LmiVideoCapturer.onActivityPause();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 3) {
            // shown once the SDK has signed in
            AlertDialog adviceDialog = new AlertDialog.Builder(this).create();
            adviceDialog.setTitle("Video Banking");
            adviceDialog.setMessage("You are connected. For a clear call, stay in a well lit"
                    + " place and hold the phone steady.");
            adviceDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new AdviceDialogClickListener(this, adviceDialog));
            advice = 5;
            return adviceDialog;
        }
        return super.onCreateDialog(id);
    }

    // ------------------------------------------------------------------ incoming call

    /**
     * Rings for the call in CommonValues; unanswered, MissedCallRunnable reports it missed.
     */
    void showIncomingCall() {
        frmLinBody.removeAllViews();
        LinearLayout incoming = column();
        txtIncoming = title(CommonValues.chatType.equalsIgnoreCase("video")
                ? "Incoming video call from the bank" : "Incoming chat from the bank");
        incoming.addView(txtIncoming);
        btnAnswer = button("Answer", "#20880D", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerIncoming();
            }
        });
        btnDecline = button("Decline", "#C62828", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineIncoming();
            }
        });
        incoming.addView(btnAnswer);
        incoming.addView(btnDecline);
        frmLinBody.addView(incoming);

        try {
            mp = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            if (mp != null) {
                mp.setLooping(true);
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIncomingRunnable = new MissedCallRunnable(this);
        mIncomingHandler.postDelayed(mIncomingRunnable, RING_TIMEOUT);
    }

    private void stopRinging() {
        mIncomingHandler.removeCallbacks(mIncomingRunnable);
        try {
            if (mp != null) {
                mp.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void answerIncoming() {
        stopRinging();
        CommonValues.isDirectCallRinging = false;
        joinConference();
    }

    void declineIncoming() {
        mIncomingHandler.removeCallbacks(mIncomingRunnable);
        mIncomingRunnable.run();
    }

    // ------------------------------------------------------------------ scheduled call

    void showSchedule() {
        frmLinBody.removeAllViews();
        dateSet = false;
        timeSet = false;
        LinearLayout schedule = column();
        schedule.addView(title("Schedule a call"));
        schedule.addView(label("About"));
        schedule.addView(categoryPicker());
        txtDate = label("Pick a date");
        txtDate.setBackgroundColor(Color.parseColor("#DDE3EF"));
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(LibraryMainActivity.this,
                        new DateSetListener(LibraryMainActivity.this), c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        txtTime = label("Pick a time");
        txtTime.setBackgroundColor(Color.parseColor("#DDE3EF"));
        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                new TimePickerDialog(LibraryMainActivity.this,
                        new TimeSetListener(LibraryMainActivity.this),
                        c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show();
            }
        });
        schedule.addView(txtDate);
        schedule.addView(txtTime);
        btnScheduleSubmit = button("Schedule", "#20880D", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSchedule();
            }
        });
        schedule.addView(btnScheduleSubmit);
        schedule.addView(button("Back", "#666666", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHome();
            }
        }));
        frmLinBody.addView(schedule);
    }

    void updateDisplay() {
        dateSet = true;
        txtDate.setText(pDay + " " + pMonth + " " + pYear);
        CommonValues.unformattedDate = String.format(Locale.US, "%02d-%s-%d", pDay, pMonth, pYear);
    }

    void updateDisplayTime() {
        timeSet = true;
        String time = String.format(Locale.US, "%02d:%02d", pHour, pMinute);
        txtTime.setText(time);
        CommonValues.unformattedTime = time;
    }

    void submitSchedule() {
        if (!dateSet || !timeSet) {
            Toast.makeText(this, "Please pick a date and a time", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!takeCategory()) {
            return;
        }
        SetScheduleCallAsyncTask scheduleTask = new SetScheduleCallAsyncTask(this,
                CommonValues.category);
        scheduleTask.delegate = this;
        scheduleTask.execute();
    }

    @Override
    public void scheduleCallCompleted(ArrayList<String> scheduleCallResponseList) {
        AlertDialog scheduledDialog = new AlertDialog.Builder(this).create();
        scheduledDialog.setTitle("Schedule a call");
        if (scheduleCallResponseList.size() >= 2) {
            scheduledDialog.setMessage("Your call is scheduled for " + txtDate.getText() + " at "
                    + txtTime.getText() + ".\nReference: " + scheduleCallResponseList.get(0)
                    + "\nStatus: " + scheduleCallResponseList.get(1));
            showHome();
        } else {
            scheduledDialog.setMessage("Your call could not be scheduled, please try again.");
        }
        scheduledDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyDialogListener(this));
        scheduledDialog.show();
    }

    // ------------------------------------------------------------------ photo

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonValues.REQUEST_CAMERA_ON_CODE && resultCode == RESULT_OK) {
            sendPhoto();
        }
    }

    /**
     * Sends the photo the camera wrote to CommonValues.strLastImagePath.
     */
    void sendPhoto() {
        byte[] bytes;
        try {
            File photo = new File(CommonValues.strLastImagePath);
            bytes = new byte[(int) photo.length()];
            InputStream in = new FileInputStream(photo);
            try {
                int off = 0;
                while (off < bytes.length) {
                    int read = in.read(bytes, off, bytes.length - off);
                    if (read < 0) {
                        break;
                    }
                    off += read;
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "The photo could not be read", Toast.LENGTH_SHORT).show();
            return;
        }
        fileContent = new StringBuffer(new String(bytes, java.nio.charset.Charset.forName("ISO-8859-1")));
        inCodedByteArray = new StringBuffer(Base64.encodeToString(bytes, Base64.NO_WRAP));

        uploadDialog = new ProgressDialog(this);
        uploadDialog.setMessage("Sending the photo, please wait...");
        uploadDialog.setCancelable(false);
        uploadDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel",
                new UploadCancelClickListener(this));
        uploadDialog.show();

        uploadImageToServer = new UploadImageToServer(this, inCodedByteArray, ".jpg",
                String.valueOf(bytes.length));
        uploadImageToServer.delegate = this;
        uploadImageToServer.execute();
    }

    @Override
    public void onImageUploadComplete(String response_message) {
        if (uploadDialog != null && uploadDialog.isShowing()) {
            uploadDialog.dismiss();
        }
        fileContent.setLength(0);
        inCodedByteArray.setLength(0);
        if (response_message.equalsIgnoreCase("true")) {
            Toast.makeText(this, "Photo sent", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog failed = new AlertDialog.Builder(this).create();
            failed.setMessage("The photo could not be sent, please try again.");
            failed.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new EmptyDialogListener(this));
            failed.show();
        }
    }

    // ------------------------------------------------------------------ the agent

    @Override
    public void onAgentImagePathRetrieved(String path) {
        if (conferenceJoinDialog != null && conferenceJoinDialog.isShowing()) {
            conferenceJoinDialog.setMessage("Connecting you to " + agentLabel() + ", please wait...");
        }
        String imagePath = CommonValues.agentImagePath;
        if (imagePath != null && imagePath.startsWith("https")) {
            new DownloadAgentImageAsyncTask(imagePath) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        onAgentImageBitmapRetrieved(result);
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onAgentImageBitmapRetrieved(Bitmap img) {
        agentBitmap = img;
        if (imgAgent != null) {
            imgAgent.setImageBitmap(img);
        }
    }

    // ------------------------------------------------------------------ socket messages

    /**
     * Socket messages that ParseSocketMessage broadcasts while this screen is open.
     */
    class SocketBroadcastReceiver extends BroadcastReceiver {

        final LibraryMainActivity activity = LibraryMainActivity.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("socketMessage");
            if (message == null) {
                return;
            }
            if (message.equalsIgnoreCase("incomingcall")) {
                activity.showIncomingCall();
            } else if (message.equalsIgnoreCase("pickedup")) {
                pickedUp();
            } else if (message.equalsIgnoreCase("hold")) {
                hold();
            } else if (message.equalsIgnoreCase("unhold")) {
                unhold();
            } else if (message.equalsIgnoreCase("hangup")) {
                hangup();
            }
        }

        // an agent took the queued call: ask for its room
        private void pickedUp() {
            if (!CommonValues.isJoinDialog || !CommonValues.isTryingToConnect) {
                return;
            }
            if (activity.conferenceTimer != null) {
                activity.conferenceTimer.cancel();
            }
            CommonValues.agentPickedUp = true;
            activity.requestCallInfo();
        }

        private void hold() {
            activity.closeOpenDialogs();
            CommonValues.isCallOnHold = true;
            doRender = false;
            activity.bcView.onPause();
            LmiVideoCapturer.onActivityPause();
            app.DisableAllVideoStreams();
            activity.bcView.setVisibility(View.GONE);
            // the hold view takes index 1, where unhold looks for it; a chat there gives way
            if (CommonValues.isTextChat && !CommonValues.isInAudioCall) {
                CommonValues.isTextChat = false;
                activity.heldTextChat = true;
                activity.frmLinBody.removeViewAt(1);
            }
            activity.frmLinBody.addView(activity.getHoldCallView(), 1);
            activity.btnMenu.setVisibility(View.GONE);
            activity.endcall.setVisibility(View.GONE);
            activity.btnAudioCallMenu.setVisibility(View.GONE);
            activity.btnAudioCallEnd.setVisibility(View.GONE);
            activity.btnTextChatEndCall.setVisibility(View.GONE);
            activity.btnTextChatMenu.setVisibility(View.GONE);
        }

        private void unhold() {
            CommonValues.isCallOnHold = false;
            activity.frmLinBody.removeViewAt(1);
            if (!CommonValues.chatType.equalsIgnoreCase("video")) {
                // a text call gets its chat back in full
                activity.heldTextChat = false;
                new Handler().post(new TextConferenceViewRunnable(this));
                return;
            }
            doRender = !CommonValues.isInAudioCall;
            activity.bcView.onResume();
            LmiVideoCapturer.onActivityResume();
            activity.bcView.setVisibility(View.VISIBLE);
            if (!CommonValues.isInAudioCall) {
                app.EnableAllVideoStreams();
            }
            activity.btnMenu.setVisibility(View.VISIBLE);
            activity.endcall.setVisibility(View.VISIBLE);
            activity.btnAudioCallMenu.setVisibility(View.VISIBLE);
            activity.btnAudioCallEnd.setVisibility(View.VISIBLE);
            activity.btnTextChatMenu.setVisibility(View.VISIBLE);
            activity.btnTextChatEndCall.setVisibility(View.VISIBLE);
            if (activity.heldTextChat) {
                activity.heldTextChat = false;
                CommonValues.isTextChat = true;
                activity.frmLinBody.addView(activity.getTextChatView(), 1);
            }
        }

        // the agent ended the call, or a call that was still ringing
        private void hangup() {
            activity.closeOpenDialogs();
            if (CommonValues.isDirectCallRinging) {
                activity.stopRinging();
                CommonValues.isDirectCallRinging = false;
            }
            if (CommonValues.activeConference) {
                CommonValues.activeConference = false;
                app.uninitialize();
                CommonValues.callId = "na";
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                activity.frmLinBody.removeAllViews();
                activity.frmLinBody.addView(activity.getCallEndThankYouView(), 0);
            }
            AlertDialog hangupUserDialog = new AlertDialog.Builder(activity).create();
            hangupUserDialog.setTitle("Call ended");
            hangupUserDialog.setMessage("The agent has ended the call.");
            hangupUserDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new HangupDismissListener(this, hangupUserDialog));
            hangupUserDialog.show();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static class VideoRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            if (app != null) {
                app.Resize(width, height);
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            if (doRender && app != null) {
                app.Render();
            }
        }
    }

    private static View detach(View v) {
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        return v;
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        int pad = CommonValues.convertPxToDp(12, this);
        column.setPadding(pad, pad, pad, pad);
        return column;
    }

    private TextView title(String text) {
        TextView title = new TextView(this);
        title.setText(text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        title.setTextColor(Color.parseColor("#004A8F"));
        title.setPadding(0, CommonValues.convertPxToDp(8, this), 0, CommonValues.convertPxToDp(8, this));
        return title;
    }

    private TextView label(String text) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        label.setTextColor(Color.DKGRAY);
        int pad = CommonValues.convertPxToDp(8, this);
        label.setPadding(pad, pad, pad, pad);
        return label;
    }

    private Button button(String text, String colour, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.parseColor(colour));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = CommonValues.convertPxToDp(4, this);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        return button;
    }
}
