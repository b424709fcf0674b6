package com.library.hdfclibrary.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.library.hdfclibrary.common.CommonMethods;
import com.library.hdfclibrary.common.CommonValues;
import com.library.standin.VideoStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The stand-ins started, the library pointed at them, and a host screen (the app's own screen
 * that hands the library its context). Static call state is put back as a new process has it.
 */
public abstract class VideoTestSupport {

    static final String CUSTOMER = "C1001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    VideoStandIns standIns;
    Activity host;
    LibraryMain library;

    @Before
    public void startStandIns() throws Exception {
        resetCallState();
        standIns = VideoStandIns.start(tmp.getRoot());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("356938035643809");
        host = Robolectric.buildActivity(Activity.class).setup().get();
        library = new LibraryMain();
        assertTrue(library.initLibrary(standIns.baseUrl(), standIns.socketUrl(), "ca.crt",
                standIns.truststorePath()));
    }

    @After
    public void stopStandIns() {
        standIns.stop();
    }

    /** The customer's details, as a host passes them. */
    static HashMap<String, String> customer() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("custId", CUSTOMER);
        map.put("customerFirstName", "Ravi");
        map.put("customerLastName", "Kumar");
        map.put("customerAccount", "50100012345678");
        map.put("customerEmail", "ravi@example.in");
        map.put("customerMobile", "9876543210");
        map.put("deviceToken", "push-token-1");
        return map;
    }

    /** Registers the customer (the socket connects) with the host as the library's context. */
    void registerCustomer(String category, String chatType) throws Exception {
        final String[] answer = new String[1];
        CommonMethods.setCustomerDetailsInterfaceCallBack =
                new com.library.hdfclibrary.interfaces.SetCustomerDetailsInterfaceCallBack() {
                    @Override
                    public void onCustomerDetailsSetCompleted(String response_message) {
                        answer[0] = response_message;
                    }
                };
        library.setCustomerDetailsWithHashMap(customer());
        library.setCategory(category);
        library.setChatType(chatType);
        library.setCustomerDetails(host);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertTrue(standIns.socket.awaitConnected(CUSTOMER, 10000));
    }

    /**
     * Runs the main looper, its clock keeping pace with real time, until the condition holds.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    static void resetCallState() {
        CommonValues.callId = "na";
        CommonValues.callIdCopy = "na";
        CommonValues.agentId = "";
        CommonValues.agentName = "";
        CommonValues.category = "";
        CommonValues.chatType = "Video";
        CommonValues.categoryList.clear();
        CommonValues.activeConference = false;
        CommonValues.isTryingToConnect = false;
        CommonValues.isDirectCallRinging = false;
        CommonValues.isDirectCall = false;
        CommonValues.isScheduleCall = false;
        CommonValues.isJoinDialog = false;
        CommonValues.agentPickedUp = false;
        CommonValues.isCallOnHold = false;
        CommonValues.isTextChat = false;
        CommonValues.isInAudioCall = false;
        CommonValues.checkBandWidthComplete = 0;
        CommonValues.context = null;
        LibraryMainActivity.app = null;
    }
}
