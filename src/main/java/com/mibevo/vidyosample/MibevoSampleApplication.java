package com.mibevo.vidyosample;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class MibevoSampleApplication extends Application {
	public static final String TAG = "MibevoSample";

	public Context context;

	private static MibevoSampleApplication singleton = new MibevoSampleApplication();
	public MibevoSampleApplication() {
    }

	public MibevoSampleApplication(Handler handler) {
		// Writes the shared static handler, replacing the handler for all instances.
		this.hdlr = handler;
	}

	/**
	 * Constructs the native object
	 * @param appDataPath File system path that this application is allowed to store data in
	 * @return Native object address
	 */
	public native long Construct(String appDataPath, String cacheDir, String externalCacheDir, Activity activity);

	/**
	 * Initializes the application
	 * @param appDataPath File system path that this application is allowed to store data in
	 * @return Success or failure
	 */
	@SuppressLint("SdCardPath")
	public boolean initialize (String appDataPath, Activity activity) {
		String externalMem;
		String internalMem;
		// The fixed path is used only when the lookup throws. A null from getFilesDir comes back
		// as null rather than an exception, so it is passed to Construct as null.
		try {
			internalMem = getAndroidInternalMemDir();
		} catch (Exception e) {
			internalMem = "/data/data/com.mibevo.vidyosample/app_marina/";
		}
		try {
			externalMem = getAndroidCacheDir();
		} catch (Exception e) {
			externalMem = "/data/data/com.mibevo.vidyosample/app_marina/";
		}

		try {
			// The second argument, cacheDir, receives externalMem, which holds
			// getAndroidCacheDir(). The third, externalCacheDir, receives internalMem, which holds
			// the files directory. Swapping the variables changes which directory the native side
			// gets for each role.
			address = Construct(appDataPath, externalMem, internalMem, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// address keeps its initial 0 when Construct throws, so a failed native construction also
		// makes initialize return false.
		if (address == 0) {
			return false;
		}
		return true;
	}

	/**
	 * This method sets the Preview View size
	 */
	public native void Resize(int width, int height);

	/**
	 * This method destroy all var and ojects associated with mibevo connector
	 */
	native public void Dispose();

	/**
	 * This method handles the screen orientation change
	 *
	 * @param rotationHint new rotation hint
	 */
	public native void SetOrientation(int rotationHint);

	/**
	 * This method renders the video preview in Mibevo Shared Object
	 */
	public native void Render();

	/**
	 * This method is for Release the Render
	 */
	public native void RenderRelease();

	/**
	 * This method defines the action on Touch Event on Preview Window
	 *
	 * @params x:event x coordinate on preview window
	 * @params y:event y coordinate on preview window
	 * @params action:event action (i.e. ACTION_DOWN, ACTION_MOVE etc.)
	 * @param timeStamp event time stamp
	 */
	public native void TouchEvent(int x, int y, int action, int timeStamp);

	// ------------- mibevo application callbacks

	/**
	 * This callback will be invoked on successful authentication
	 */
	public void loginSuccessfulCallback() {
		Log.d(TAG, "Login Successful received!");
		Message msg = Message.obtain();
		msg.setTarget(hdlr);
		msg.what = 5;
		msg.sendToTarget();
	}

	/**
	 * This callback will be invoked when a call is started
	 */
	public void callStartedCallback() {
		Log.d(TAG, "Call started received!");
		Message msg = Message.obtain();
		msg.setTarget(hdlr);
		msg.what = 3;
		msg.sendToTarget();
	}

	/**
	 * This callback will be invoked on call end invoked from client utility.
	 */
	public void callEndedCallback() {
		Log.d(TAG, "Call ended received!");
		Message msg = Message.obtain();
		msg.setTarget(hdlr);
		msg.what = 0;
		msg.sendToTarget();
	}

	/**
	 * This callback will be invoked when camera is switched back or front from
	 * client utility.
	 */
	public void cameraSwitchCallback(String SelectedCam) {
		Message msg = Message.obtain();
		// obj carries the camera name unchanged. The receiver must cast it back to String.
		msg.obj = SelectedCam;
		msg.setTarget(hdlr);
		msg.what = 4;
		msg.sendToTarget();
	}

	public void showMibevoMessages(String msgType, String msg) {
		Message msgVal = Message.obtain();
		Bundle b = new Bundle();
		b.putString("message", msgType);
		b.putString("endConf", msg);
		msgVal.setData(b);
		msgVal.setTarget(hdlr);
		msgVal.what = 6;
		msgVal.sendToTarget();
	}

	/**
	 * @param DateValue
	 * @return time stamp String
	 */
	private String getFormattedTimeStampSTring(long DateValue) {
		SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy hh:mm a");
		Date d = new Date(DateValue);

		String dateString = format.format(d);

		return dateString;
	}

	public String getReceivedMessage() {
		return ReceivedMessage;
	}

	public void setReceivedMessage(String receivedMessage) {
		this.ReceivedMessage = receivedMessage;
	}

	public static void loadMibevoLibrary () {

		String deviceOSVersion = android.os.Build.VERSION.RELEASE;
        Log.e("device os version", deviceOSVersion);
		// When loading is skipped, the native methods of this class stay unbound, and calling any
		// of them throws UnsatisfiedLinkError.
		if (deviceOSVersion.startsWith("0") || deviceOSVersion.startsWith("1.") || deviceOSVersion.startsWith("2") || deviceOSVersion.startsWith("3")
				|| deviceOSVersion.startsWith("4.0") || deviceOSVersion.startsWith("4.1.1")) {
			Log.e("device version old", "Skipping loading mibevo native library");
		} else {
			Log.e("load library","supported device os, loading library");
			// MibevoClientApp is loaded before ndkload. Keep this order.
			MibevoSdkStandIn.loadLibrary("MibevoClientApp");
			MibevoSdkStandIn.loadLibrary("ndkload");
			CommonValues.isNativeLibraryAlreadyLoaded = true;
		}
	}

	/**
	 * This is listener for receiving messages sent from background thread to
	 * the UI thread.
	 */
	static Handler hdlr;

	long address = 0;
    public String ReceivedMessage;

    /**
     * Replaces the handler for all instances.
     */
    public void setHandler(Handler hdlr2) {
        hdlr = hdlr2;
    }

    // ------------- Mibevo Connector ----------------
    /**
     * This method uninitialised all mibevo application
     */
    public void uninitialize() {
        Dispose();
    }

    public native void Login(String portalName, String UserName, String UserPin);

    /**
     * This method joins a conference room
     */
    public native void JoinRoom(String ConferenceURL, String ConferenceName, String DisplayName);

    @SuppressLint("NewApi")
    public void joinconference(String portalURL, String roomKey, String logedInuser) {
        // WSDL_PATH is appended as is, so portalURL must be the bare portal address, e.g.
        // "<portal>" becomes "<portal>/services/MibevoPortalGuestService/".
        portalURI = portalURL + WSDL_PATH;
        // LinkEndPoint reads these three fields, so they must be set before the SOAP calls start.
        this.roomKey = roomKey;
        this.logedInuser = logedInuser;

        String requrl = portalURI;
        StringBuffer sb = new StringBuffer();
        sb.append(
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:gues=\"http://portal.mibevo.com/guest\">")
                .append("<soapenv:Header/>").append("<soapenv:Body>")
                .append("<gues:LogInAsGuestRequest>").append("<gues:roomKey>")
                .append(escapeXml(roomKey)).append("</gues:roomKey>").append("<gues:guestName>")
                .append(escapeXml(logedInuser)).append("</gues:guestName>")
                .append("</gues:LogInAsGuestRequest>").append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        String reqbody = sb.toString();
        Log.d(TAG, "SOAP Request = " + reqbody);
        String Resultstr;
        HttpClient httpClient = null;
        try {
            // permitAll lets the HTTP calls here and in LinkEndPoint run on the calling thread
            // without StrictMode rejecting network access. The policy stays in force on that
            // thread after this method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpPost httppost = new HttpPost(requrl);
            StringEntity reqentity = new StringEntity(reqbody, "UTF-8");
            reqentity.setContentType("text/xml");
            httppost.setHeader("Content-Type",
                    "text/xml;charset=UTF-8");
            httppost.setHeader("SOAPAction", "\"logInAsGuestRequest\"");
            httppost.setEntity(reqentity);
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            BasicResponseHandler handler = new BasicResponseHandler();
            // BasicResponseHandler throws for status codes of 300 and above, so any such reply
            // ends in the catch below. The caller gets no result either way.
            String guestResponse = handler.handleResponse(response);

            Log.e("guestResponse", guestResponse);
            Log.e("response_guestLogin", guestResponse);

            // The guest ID is the text between TAG_GUEST_ID and TAG_END_GUEST_ID, e.g.
            // "<ns1:guestID>42</ns1:guestID>" yields "42". If the start tag is absent, indexOf
            // gives -1 and the begin index becomes -1 + 13 = 12, so substring either throws or
            // returns unrelated text.
            String guestID = guestResponse.substring(guestResponse
                    .indexOf(TAG_GUEST_ID)
                    + TAG_GUEST_ID.length(), guestResponse
                    .indexOf(TAG_END_GUEST_ID));
            // A non-numeric ID throws NumberFormatException here and skips LinkEndPoint. The
            // numeric check is also what lets guestID go into the next request without escaping.
            int retID = Integer.parseInt(guestID + "");

            StatusLine statusCode = response.getStatusLine();
            Log.d(TAG, "Join status code = " + statusCode.getStatusCode());
            Log.d(TAG, response.getStatusLine().toString());
            Log.e("GuestID", retID + "");
            // getEntity().toString() describes the entity object. The body text was already read
            // into guestResponse.
            Resultstr = response.getEntity().toString();
            Log.d(TAG, "Staus=" + Resultstr);

            String EID = GetEid();
            Log.e("EID", EID);
            LinkEndPoint(EID, guestID);
        }

        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        Log.i(TAG, "guestlogin End");

    }

    /**
     * This method link endpoint to portal
     *
     * @param eid
     * @param guestid
     */
    private void LinkEndPoint(String eid, String guestid) {
        String requrl = portalURI;
        StringBuffer sb = new StringBuffer();
        sb.append(
                "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:gues=\"http://portal.mibevo.com/guest\">")
                .append("<soapenv:Header/>").append("<soapenv:Body>")
                .append("<gues:LinkEndpointToGuestRequest>")
                .append("<gues:guestID>").append(guestid).append("</gues:guestID>")
                .append("<gues:EID>").append(eid).append("</gues:EID>")
                .append("</gues:LinkEndpointToGuestRequest>").append("</soapenv:Body>")
                .append("</soapenv:Envelope>");
        String reqbody = sb.toString();

        Log.d(TAG, "SOAP Request = " + reqbody);
        HttpClient httpClient = null;
        try {
            HttpPost httppost = new HttpPost(requrl);
            StringEntity reqentity = new StringEntity(reqbody, "UTF-8");
            reqentity.setContentType("text/xml");
            httppost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            httppost.setHeader("SOAPAction", "\"linkEndpointToGuestRequest\"");
            httppost.setEntity(reqentity);
            httpClient = new DefaultHttpClient();
            HttpResponse response = httpClient.execute(httppost);
            BasicResponseHandler handler = new BasicResponseHandler();
            String Response_LinkEndPoint = handler.handleResponse(response);
            System.out.println("Response(LinkEndPoint)==" + Response_LinkEndPoint);
            Log.e("join room start", "..........start");
            // JoinRoom runs only after the link request returned a status below 300. The toolbar
            // is hidden first.
            HideToolBar(true);
            JoinRoom(portalURI, roomKey, logedInuser);
            System.out.println("CommonUtilities.PortalName==" + portalURI);
        }

        catch (Exception e) {
            e.printStackTrace();
            System.out.println("Def" + e.getMessage());
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

    }

    /**
     * Escapes XML special characters so that values can be placed inside a SOAP element.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    escaped.append("&amp;");
                    break;
                case '<':
                    escaped.append("&lt;");
                    break;
                case '>':
                    escaped.append("&gt;");
                    break;
                case '"':
                    escaped.append("&quot;");
                    break;
                case '\'':
                    escaped.append("&apos;");
                    break;
                default:
                    escaped.append(c);
                    break;
            }
        }
        return escaped.toString();
    }

    /**
     * This method Exit the Current Conference
     */
    public native void EndConference();

    /**
     * This method mutes or unmutes the camera
     */
    public native void MuteCamera(boolean bMute);

    /**
     * This method mutes mic during the join conference
     */
    public native void muteAudio();

    /**
     * This method unmutes mic during the join conference
     */
    public native void unMuteAudio();

    /**
     * This method mutes speaker during the join conference
     */
    public native void muteSpeaker();

    /**
     * This method unmutes speaker during the join conference
     */
    public native void unMuteSpeaker();

    /**
     * This method set speaker volume
     */
    public native void SetSpeakerVolume(int nVolume);

    // start Two way Audio
    public native void StartConferenceMedia();

    public native void AutoStartSpeaker(boolean enable);

    public native void AutoStartMicrophone(boolean enable);

    public native void AutoStartCamera(boolean enable);

    public native int SendAudioFrame(byte[] data, int numData, int numBits,
                                     int sampleRate, int numChannel);

    public native int GetAudioFrame(byte[] data, int numData, int numBits,
                                    int sampleRate, int numChannel);

    /**
     * This method send chat to all other conference participant
     */
    public native void GroupChat(String message);

    /**
     * This method send chat to particular Id
     */
    public native void PrivateChat(String message, String uri);

    /**
     * This method will swipe the camera from self to other or vice versa
     */
    public native void ButtonBar();

    public native void SetPreviewModeON(boolean preview);

    public native int SendVideoFrame(byte[] data, String videoFormat, int width, int height, int yStride, boolean compressed);

    public native void HideToolBar(boolean hide);

    /**
     * This method disables all video streams received in remote window.
     */
    public native void DisableAllVideoStreams();


    /**
     * This method enables all video streams received in remote window.
     */
    public native void EnableAllVideoStreams();


    /**
     * This method sets device camera for capturing , this method will be used
     * to switch the cameras
     *
     * @param device
     *            index of specific camera
     */
    public native void SetCameraDevice(int device);


    /**
     * This method sets Echo cancellation support
     *
     * @param enableEchoCanceller
     *            enable or disable the Echo cancellation
     */
    public native void SetEchoCancellation(boolean enableEchoCanceller);

    /**
     * @return the app's internal files directory path ending with "/", or null
     *         if it is unavailable
     */
    String getAndroidInternalMemDir() {

        File file = getFilesDir();
        String path;
        if (file != null) {
            // The trailing "/" lets callers append file names directly.
            path = file.toString() + "/";
            Log.d(TAG,"file directory = " + path);
        } else {

            path = null;
            Log.e(TAG,"Something went wrong, filesDir is null");
        }

        return path;
    }

    /**
     * @return android external storage memory
     */
    private String getAndroidSDcardMemDir() {

        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/MibevoMobile");
        // The result of mkdirs is ignored, so the path is returned even when the directory could
        // not be created.
        file.mkdirs();
        return file.toString() + "/";

    }

    /**
     * @return android cache memory dir
     */
    private String getAndroidCacheDir() {
        File file = getCacheDir();
        if (file != null) {
            return file.toString() + "/";
        }
        return null;
    }

    public native String GetEid();

    public String DisplayName;

    public native String[] getParticipantNames();

    public native String[] getParticipantURIs();

    public native int getNoOfparticipant();

    public void messageBox(String message) {
        Bundle b = new Bundle();
        b.putString("newMsg", getFormattedTimeStampSTring(System.currentTimeMillis()) + "#$" + message);
        Message msg = Message.obtain();
        msg.what = 1;
        msg.setData(b);
        msg.setTarget(hdlr);
        msg.sendToTarget();
    }
    Bundle b;

    public void privateChatMessageReceived(String str, String from, String strAgentUriId) {
        // These static flags are set before the message is posted so the receiver can read them.
        // chatMessageReceived resets isPrivate, so the flags describe only the latest message.
        CommonValues.isPrivate = true;
        Log.e("Private Chat Uri:", strAgentUriId);
        Log.e("displayname: ", from);
        Log.e("message content: ", str);
        CommonValues.strSenderUri = strAgentUriId;
        Log.e("sender uri", CommonValues.strSenderUri);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
        String formattedDate = df.format(c.getTime());
        //formattedDate have current date/time

        //Have the desired format

        if (formattedDate.contains("am")) {
            formattedDate = formattedDate.replace("am", "AM");
        } else if (formattedDate.contains("pm")) {
            formattedDate = formattedDate.replaceAll("pm", "PM");
        }

        // The payload layout is "<date>#<sender>$<message>", e.g. "<date>#Guest$hello". A receiver
        // splitting on '#' and '$' will split in the wrong place if the sender name contains
        // either character.
        str = formattedDate + "#" + from + "$" + str;
        // The field is replaced for every message, so each posted Message keeps its own Bundle.
        b = new Bundle();
        b.putString("newMsg", str);
        Message msg = Message.obtain();
        // Handler codes used here: 0 call ended, 1 chat or message box, 3 call started, 4 camera
        // switch with the camera in obj, 5 login, 6 Mibevo message in "message"/"endConf", 7
        // private chat.
        msg.what = 7;
        msg.setData(b);
        msg.setTarget(hdlr);
        msg.sendToTarget();
    }

    public void chatMessageReceived(String str, String from) {
        CommonValues.isPrivate = false;
        Log.e("DisplayName", from);
        Log.e("ReceivedMessage:", str);

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("MMM dd, yyyy h:mm:ss a");
        String formattedDate = df.format(c.getTime());
        //formattedDate have current date/time

        //Have the desired format
        if (formattedDate.contains("am")) {
            formattedDate = formattedDate.replace("am", "AM");
        } else if (formattedDate.contains("pm")) {
            formattedDate = formattedDate.replaceAll("pm", "PM");
        }
        str = formattedDate + "#" + from + "$" + str;
        b = new Bundle();
        b.putString("newMsg", str);
        Message msg = Message.obtain();
        // what = 1 is shared with messageBox, which sends its text the same way, with no sender.
        msg.what = 1;
        msg.setData(b);
        msg.setTarget(hdlr);
        msg.sendToTarget();

    }

    public void setDisplayName(String displayname) {
        this.DisplayName = displayname;
    }

    public void getParticipantList(String disPlayUri) {
        Log.e("displayUriofAvailableAgent", disPlayUri.toString());
    }

    public String getDisplayName() {
        return DisplayName;
    }

    String logedInuser;
    String portalURI;
    String roomKey;

    private static final String WSDL_PATH = "/services/MibevoPortalGuestService/";
    private static final String TAG_GUEST_ID = "<ns1:guestID>";
    private static final String TAG_END_GUEST_ID = "</ns1:guestID>";

}
