/*
 * Stand-in for the native video SDK (libMibevoClientApp.so and libndkload.so, which hold the
 * native methods MibevoSampleApplication declares). It is a device library that is not rebuilt
 * here, so this class gives those methods Java bodies: it keeps the media state the app sets,
 * joins the room at the video portal (the portal stand-in) over HTTP, sends the customer's chat
 * there, and fires the callbacks the app expects (login, call started, chat received, call ended,
 * SDK messages) from what the portal reports. No video is captured or drawn.
 */
package com.mibevo.vidyosample;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MibevoSdkStandIn extends MibevoSampleApplication {

    private static final String NS = "http://portal.mibevo.com/guest";
    private static final Set<String> loadedLibraries = Collections.synchronizedSet(new HashSet<String>());
    private static long nextHandle = 1;

    /** Stands for System.loadLibrary of the SDK's libraries: it records the name. */
    public static void loadLibrary(String name) {
        loadedLibraries.add(name);
    }

    public static boolean isLoaded(String name) {
        return loadedLibraries.contains(name);
    }

    // what the app set
    public volatile boolean previewOn, cameraMuted, audioMuted, speakerMuted, echoCancellation,
            toolbarHidden, videoStreamsEnabled = true, mediaStarted, autoSpeaker, autoMicrophone,
            autoCamera;
    public volatile int cameraDevice, speakerVolume, width, height, orientation, framesRendered;

    private volatile String eid;
    private volatile String conferenceUrl;
    private volatile boolean inConference;
    private volatile int participants;
    private ExecutorService sender;
    private Thread events;

    public MibevoSdkStandIn(Handler handler) {
        super(handler);
    }

    @Override
    public long Construct(String appDataPath, String cacheDir, String externalCacheDir, Activity activity) {
        eid = "EID-" + UUID.randomUUID().toString();
        sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "sdk-sender");
                t.setDaemon(true);
                return t;
            }
        });
        synchronized (MibevoSdkStandIn.class) {
            return nextHandle++;
        }
    }

    @Override
    public void Dispose() {
        boolean wasIn = inConference;
        inConference = false;
        stopEvents();
        if (wasIn) {
            send("<gues:LeaveRoomRequest><gues:EID>" + eid + "</gues:EID></gues:LeaveRoomRequest>");
        }
        if (sender != null) {
            // what is queued still goes out
            sender.shutdown();
        }
    }

    @Override
    public String GetEid() {
        return eid;
    }

    @Override
    public void Login(String portalName, String UserName, String UserPin) {
        loginSuccessfulCallback();
    }

    /**
     * Joins the room this endpoint was linked to as a guest: the portal answers with the number of
     * people in the room. Then the call starts and the portal's events are followed.
     */
    @Override
    public void JoinRoom(String ConferenceURL, String ConferenceName, String DisplayName) {
        conferenceUrl = ConferenceURL;
        Document reply = post("<gues:JoinRoomRequest><gues:EID>" + eid + "</gues:EID><gues:roomKey>"
                + xml(ConferenceName) + "</gues:roomKey><gues:displayName>" + xml(DisplayName)
                + "</gues:displayName></gues:JoinRoomRequest>");
        if (reply == null) {
            showMibevoMessages("Could not join the conference", "no");
            return;
        }
        participants = intOf(reply, "participants");
        inConference = true;
        setDisplayName(DisplayName);
        loginSuccessfulCallback();
        callStartedCallback();
        startEvents();
    }

    @Override
    public void EndConference() {
        if (!inConference) {
            return;
        }
        inConference = false;
        stopEvents();
        send("<gues:LeaveRoomRequest><gues:EID>" + eid + "</gues:EID></gues:LeaveRoomRequest>");
        callEndedCallback();
    }

    @Override
    public void GroupChat(final String message) {
        send("<gues:SendChatRequest><gues:EID>" + eid + "</gues:EID><gues:message>" + xml(message)
                + "</gues:message></gues:SendChatRequest>");
    }

    @Override
    public void PrivateChat(String message, String uri) {
        send("<gues:SendChatRequest><gues:EID>" + eid + "</gues:EID><gues:message>" + xml(message)
                + "</gues:message><gues:to>" + xml(uri) + "</gues:to></gues:SendChatRequest>");
    }

    @Override
    public int getNoOfparticipant() {
        return inConference ? participants : 0;
    }

    @Override
    public String[] getParticipantNames() {
        return new String[0];
    }

    @Override
    public String[] getParticipantURIs() {
        return new String[0];
    }

    public boolean isInConference() {
        return inConference;
    }

    // ---------------------------------------------------------------- media state

    @Override
    public void Resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void SetOrientation(int rotationHint) {
        orientation = rotationHint;
    }

    @Override
    public void Render() {
        framesRendered++;
    }

    @Override
    public void RenderRelease() {
    }

    @Override
    public void TouchEvent(int x, int y, int action, int timeStamp) {
    }

    @Override
    public void MuteCamera(boolean bMute) {
        cameraMuted = bMute;
    }

    @Override
    public void muteAudio() {
        audioMuted = true;
    }

    @Override
    public void unMuteAudio() {
        audioMuted = false;
    }

    @Override
    public void muteSpeaker() {
        speakerMuted = true;
    }

    @Override
    public void unMuteSpeaker() {
        speakerMuted = false;
    }

    @Override
    public void SetSpeakerVolume(int nVolume) {
        speakerVolume = nVolume;
    }

    @Override
    public void StartConferenceMedia() {
        mediaStarted = true;
    }

    @Override
    public void AutoStartSpeaker(boolean enable) {
        autoSpeaker = enable;
    }

    @Override
    public void AutoStartMicrophone(boolean enable) {
        autoMicrophone = enable;
    }

    @Override
    public void AutoStartCamera(boolean enable) {
        autoCamera = enable;
    }

    @Override
    public int SendAudioFrame(byte[] data, int numData, int numBits, int sampleRate, int numChannel) {
        return numData;
    }

    @Override
    public int GetAudioFrame(byte[] data, int numData, int numBits, int sampleRate, int numChannel) {
        return 0;
    }

    @Override
    public void ButtonBar() {
    }

    @Override
    public void SetPreviewModeON(boolean preview) {
        previewOn = preview;
    }

    @Override
    public int SendVideoFrame(byte[] data, String videoFormat, int width, int height, int yStride, boolean compressed) {
        return 0;
    }

    @Override
    public void HideToolBar(boolean hide) {
        toolbarHidden = hide;
    }

    @Override
    public void DisableAllVideoStreams() {
        videoStreamsEnabled = false;
    }

    @Override
    public void EnableAllVideoStreams() {
        videoStreamsEnabled = true;
    }

    @Override
    public void SetCameraDevice(int device) {
        cameraDevice = device;
    }

    @Override
    public void SetEchoCancellation(boolean enableEchoCanceller) {
        echoCancellation = enableEchoCanceller;
    }

    // ---------------------------------------------------------------- the portal's events

    private void startEvents() {
        events = new Thread(new Runnable() {
            @Override
            public void run() {
                while (inConference && !Thread.currentThread().isInterrupted()) {
                    Document reply = post("<gues:GetEventsRequest><gues:EID>" + eid
                            + "</gues:EID></gues:GetEventsRequest>");
                    if (reply == null) {
                        pause();
                        continue;
                    }
                    participants = intOf(reply, "participants");
                    NodeList list = reply.getElementsByTagName("ns1:event");
                    for (int i = 0; i < list.getLength() && inConference; i++) {
                        Element event = (Element) list.item(i);
                        fire(event.getAttribute("type"), event.getAttribute("from"),
                                event.getAttribute("uri"), event.getTextContent());
                    }
                }
            }
        }, "sdk-events");
        events.setDaemon(true);
        events.start();
    }

    private void fire(String type, String from, String uri, String text) {
        if ("chat".equals(type)) {
            chatMessageReceived(text, from);
        } else if ("private".equals(type)) {
            privateChatMessageReceived(text, from, uri);
        } else if ("message".equals(type)) {
            messageBox(text);
        } else if ("ended".equals(type)) {
            inConference = false;
            showMibevoMessages(text, "yes");
            callEndedCallback();
        }
    }

    private void stopEvents() {
        if (events != null) {
            events.interrupt();
            events = null;
        }
    }

    private void pause() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- HTTP to the portal

    private void send(final String body) {
        if (sender == null || sender.isShutdown()) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                post(body);
            }
        });
    }

    /** Sends one request to the portal; the reply's document, or null when the call failed. */
    private Document post(String body) {
        if (conferenceUrl == null) {
            return null;
        }
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:gues=\"" + NS + "\"><soapenv:Header/><soapenv:Body>" + body
                + "</soapenv:Body></soapenv:Envelope>";
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(conferenceUrl).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(10000);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "text/xml;charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(envelope.getBytes("UTF-8"));
            out.close();
            if (c.getResponseCode() >= 300) {
                Log.e("MibevoSdkStandIn", "portal answered " + c.getResponseCode());
                c.disconnect();
                return null;
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(bytes.toByteArray()));
        } catch (Exception e) {
            Log.e("MibevoSdkStandIn", "portal request failed: " + e);
            return null;
        }
    }

    private static int intOf(Document reply, String name) {
        NodeList list = reply.getElementsByTagName("ns1:" + name);
        if (list.getLength() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(list.item(0).getTextContent().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String xml(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
}
