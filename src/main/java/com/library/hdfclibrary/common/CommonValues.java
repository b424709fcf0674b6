package com.library.hdfclibrary.common;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ArrayAdapter;

import com.library.hdfclibrary.chat.ChatRowModel;
import com.library.hdfclibrary.ssl.EncryptDecrypt;

import java.util.ArrayList;

/**
 * The library's shared state: what initLibrary and the customer's details set, the current call
 * and its flags, the chat rows, and a few helpers.
 */
public class CommonValues {

    // set by LibraryMain.initLibrary
    public static String WSDL;
    public static String socketURL;
    public static String caCertificateFile;
    public static String serverCertificate;
    public static EncryptDecrypt ed;
    public static boolean isClientInitialized = false;
    public static boolean isNativeLibraryAlreadyLoaded = false;

    /**
     * The context that socket messages are parsed against: the host's screen, or the call screen
     * while it is open.
     */
    public static Context context;

    // the customer, from LibraryMain.setCustomerDetailsWithHashMap
    public static String userName = "";
    public static String firstName = "";
    public static String middleName = "";
    public static String lastName = "";
    public static String line1Number = "";
    public static String email = "";
    public static String customerAccount = "";
    public static String customerType = "default";
    public static String registration_id = "";

    // what the customer calls about
    public static String category = "";
    public static String chatType = "Video";
    public static String language = "english";
    public static String service = "";
    public static ArrayList<String> categoryList = new ArrayList<String>();

    // the current call; callId is "na" when there is none
    public static String callId = "na";
    public static String agentId = "";
    public static String agentName = "";
    public static String agentImagePath = "";
    public static String portal = "";
    public static String roomKey = "";
    public static String callIdCopy = "na";
    public static String agentIdCopy = "";
    public static String roomLinkCopy = "";
    public static String roomKeyCopy = "";
    public static String startTime = "";
    public static String endTime = "";
    public static String downTimeReason = "";

    // the call's state
    public static boolean activeConference = false;
    public static boolean isTryingToConnect = false;
    public static boolean isDirectCallRinging = false;
    public static boolean isDirectCall = false;
    public static boolean isScheduleCall = false;
    public static boolean isJoinDialog = false;
    public static boolean agentPickedUp = false;
    public static boolean isCallOnHold = false;
    public static boolean isTextChat = false;
    public static boolean isInAudioCall = false;
    public static boolean isPrivate = false;
    public static String strSenderUri = "";
    public static int endCall = 0;
    public static int missedCallTime = 0;

    // chat
    public static boolean PLAY_SOUND_ON_CHAT_RECEIVE = true;
    public static ArrayList<ChatRowModel> chatArrayList = new ArrayList<ChatRowModel>();
    public static ArrayAdapter<ChatRowModel> chatAdapter;
    public static StringBuffer chatText = new StringBuffer();
    public static int chatItemChange = 0;
    public static int chatboxmessage = 0;
    public static String lastSeen = "";

    // photo sent during a call
    public static final int REQUEST_CAMERA_ON_CODE = 1888;
    public static String strLastImagePath = "";

    // the scheduled call's date and time as the customer picked them
    public static String unformattedDate = "";
    public static String unformattedTime = "";

    // 1 once the bandwidth check has finished
    public static int checkBandWidthComplete = 0;

    private static final String[] MONTHS = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
            "Aug", "Sep", "Oct", "Nov", "Dec"};

    /**
     * The size in pixels of the given number of density independent pixels.
     */
    public static int convertPxToDp(int px, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px,
                displayMetrics));
    }

    /**
     * The short name of a month, 1 being January.
     */
    public static String getMonthName(int month) {
        return MONTHS[month - 1];
    }
}
