package com.branevex.background;

import android.app.Application;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.branevex.Utils;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.db.model.UserTransaction;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The app's own database (whizlib.db through BraneVexHelperManager), a registered user and helpers
 * that run an IntentService's work on the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackgroundTestBase {

    protected Application app;
    protected ConnectionSource cs;
    private final List<IntentService> services = new ArrayList<IntentService>();

    @Before
    public void openDatabase() {
        app = RuntimeEnvironment.getApplication();
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
    }

    @After
    public void closeDatabase() {
        for (IntentService service : services) {
            service.onDestroy();
        }
        BraneVexHelperManager.releaseHelper();
    }

    /** The user the services read through the "user_id" preference; setup is over. */
    protected User registerUser() throws Exception {
        User user = new User();
        user.setId("u1");
        user.setEmail("asha@example.com");
        user.setFirstName("Asha");
        user.setPhoneNumber("+919800000001");
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", "u1");
        Utils.putBoolean(app, "ready_for_sync", true);
        return user;
    }

    /** Creates the service as the system would and hands it the intent on this thread. */
    protected <T extends IntentService> T handle(Class<T> serviceClass, Intent intent) throws Exception {
        T service = Robolectric.buildService(serviceClass).create().get();
        services.add(service);
        handle(service, intent);
        return service;
    }

    protected static void handle(IntentService service, Intent intent) throws Exception {
        Method onHandleIntent = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
    }

    /**
     * Sends the broadcast as the app does (the receivers the manifest declares for it get it) and
     * returns the services they start.
     */
    protected List<Intent> servicesStartedBy(Intent broadcast) throws Exception {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<Intent>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            started.add(i);
        }
        return started;
    }

    protected static Intent find(List<Intent> intents, Class<?> component) {
        for (Intent intent : intents) {
            if (intent != null && component.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(component.getSimpleName() + " not started");
    }

    protected UserTransaction txn(String msgType, String msgSubType, String txnType, double amount, Date when) {
        UserTransaction t = new UserTransaction();
        t.setUserId("u1");
        t.setMsgType(msgType);
        t.setMsgSubType(msgSubType);
        t.setTxnType(txnType);
        t.setAmount(amount);
        t.setDate(when);
        t.setTxnDate(when);
        t.setDateModified(new Date());
        return t;
    }

    protected StatusBarNotification[] notifications() {
        return ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    protected StatusBarNotification notification(String tag) {
        for (StatusBarNotification n : notifications()) {
            if (tag.equals(n.getTag())) {
                return n;
            }
        }
        return null;
    }

    protected static String title(StatusBarNotification n) {
        return String.valueOf(n.getNotification().extras.getCharSequence("android.title"));
    }

    protected static String text(StatusBarNotification n) {
        return String.valueOf(n.getNotification().extras.getCharSequence("android.text"));
    }
}
