package com.branevex.settings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.branevex.Utils;
import com.branevex.appserver.AppServer;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.filter.AccountFilter;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The phone for the settings tests: the app's database, a user that the stand-in app server
 * (stubs/app-server, on 127.0.0.1, where the app's server setting points) registered, and the
 * screens and services the tests start. AsyncTasks do their background work at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestBase {

    protected static final String EMAIL = "asha@example.com";

    protected Application app;
    protected ConnectionSource cs;
    protected AppServer server;
    protected User user;
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    private final List<IntentService> services = new ArrayList<IntentService>();

    @Before
    public void startPhone() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new AppServer(new File("stubs/app-server/data"));
        server.start();
        Utils.putString(app, "server_url", server.getBaseUrl());
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
        AccountFilter.load(app);
        user = registerOnServer("1234");
    }

    @After
    public void stopPhone() {
        for (ActivityController<?> controller : screens) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that finished itself is already gone
            }
        }
        for (IntentService service : services) {
            service.onDestroy();
        }
        BraneVexHelperManager.releaseHelper();
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    /** A user the server registered with this passcode, stored as this phone's user. */
    private User registerOnServer(String passcode) throws Exception {
        User u = new User();
        u.setEmail(EMAIL);
        u.setUsername(EMAIL);
        u.setOtherEmailIds(EMAIL);
        u.setPassword(passcode);
        u.setFirstName("Asha");
        u.setLastName("");
        u.setPhoneNumber("");
        u.setDeviceId("device-1");
        User reply = new MissCallVerifier(app, u).verify(u);
        u.setId(reply.getId());
        u.setPrivateKey(reply.getPrivateKeyOnCreate());
        u.setReferralCode(reply.getReferralCode());
        u.setVerified(true);
        u.setPassword(Utils.encryptPassword(passcode));
        DaoFactory.getUserDao(cs).create(u);
        Utils.putString(app, "user_id", u.getId());
        Utils.putBoolean(app, "ready_for_sync", true);
        Utils.putBoolean(app, "first_run", false);
        return u;
    }

    protected <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        settle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return launch(screen, new Intent(app, screen)).get();
    }

    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Runs the IntentService the screen started, as the system would, on this thread. */
    protected void runService(Intent intent) throws Exception {
        Class<?> serviceClass = Class.forName(intent.getComponent().getClassName());
        IntentService service = (IntentService) Robolectric.buildService(serviceClass.asSubclass(IntentService.class), intent).create().get();
        services.add(service);
        Method onHandleIntent = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        settle();
    }

    /** The next service started on the phone; it must be of that class. */
    protected Intent nextService(Class<?> serviceClass) {
        Intent intent = shadowOf(app).getNextStartedService();
        org.junit.Assert.assertNotNull("no service was started", intent);
        org.junit.Assert.assertEquals(serviceClass.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
