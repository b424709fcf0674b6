package com.branevex.shell;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.HandlerThread;

import com.branevex.Utils;
import com.branevex.appserver.AppServer;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.model.User;
import com.branevex.filter.AccountFilter;
import com.branevex.services.StartupService;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The phone for the shell's tests: the app's database, an SMS inbox the test fills, a Google
 * account, and the stand-in app server (stubs/app-server, on 127.0.0.1) that the app's server
 * setting points at. AsyncTasks do their background work at once; settle() delivers the rest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShellTestBase {

    protected static final String EMAIL = "asha@example.com";

    protected Application app;
    protected ConnectionSource cs;
    protected AppServer server;
    private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();
    private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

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
        synchronized (ShellInboxProvider.rows) {
            ShellInboxProvider.rows.clear();
        }
        Robolectric.setupContentProvider(ShellInboxProvider.class, "sms");
        shadowOf(AccountManager.get(app)).addAccount(new Account(EMAIL, "com.google"));
        AccountFilter.load(app);
    }

    @After
    public void stopPhone() {
        // each screen and service lets go of the database
        for (ActivityController<?> controller : screens) {
            controller.pause().stop().destroy();
        }
        for (ServiceController<?> controller : services) {
            controller.destroy();
        }
        BraneVexHelperManager.releaseHelper();
        server.stop();
        ShadowPausedAsyncTask.reset();
    }

    /** Starts the screen as the system does, with the intent (or none). */
    protected <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        settle();
        return controller;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        return launch(screen, intent).get();
    }

    protected static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** A phone that has never run the app: no database, no settings but the server's address. */
    protected void newInstall() {
        BraneVexHelperManager.releaseHelper();
        app.deleteDatabase("whizlib.db");
        app.getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Utils.putString(app, "server_url", server.getBaseUrl());
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
    }

    /** A user the server registered with this passcode, stored as this phone's user. */
    protected User registerOnServer(String passcode) throws Exception {
        User user = new User();
        user.setEmail(EMAIL);
        user.setUsername(EMAIL);
        user.setOtherEmailIds(EMAIL);
        user.setPassword(passcode);
        user.setFirstName("Asha");
        user.setLastName("");
        user.setPhoneNumber("");
        user.setDeviceId("device-1");
        User reply = new MissCallVerifier(app, user).verify(user);
        user.setId(reply.getId());
        user.setPrivateKey(reply.getPrivateKeyOnCreate());
        user.setVerified(true);
        user.setPassword(Utils.encryptPassword(passcode));
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", user.getId());
        Utils.putBoolean(app, "first_run", false);
        return user;
    }

    protected void inboxSms(String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("body", body);
        values.put("date", date);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
    }

    protected static String hdfcDebit(String amount, String merchant, Date date, String balance) {
        return "Rs." + amount + " spent on HDFC Bank Debit Card ending 1234 at " + merchant + " on "
                + new SimpleDateFormat("dd-MM-yy", Locale.ENGLISH).format(date) + ". Avl bal: Rs." + balance;
    }

    /**
     * Runs the StartupService that a screen started with this intent, as the system would, until
     * the work it posted to its own thread is done; its broadcasts then reach the screens.
     */
    protected void runStartupService(Intent intent) throws Exception {
        ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class, intent).create();
        services.add(controller);
        controller.startCommand(0, services.size());
        Field field = StartupService.class.getDeclaredField("mHandlerThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(controller.get());
        shadowOf(thread.getLooper()).idle();
        settle();
    }

    /** The next service started on the phone, which must be StartupService. */
    protected Intent nextStartupIntent() {
        Intent intent = shadowOf(app).getNextStartedService();
        org.junit.Assert.assertNotNull("no service was started", intent);
        org.junit.Assert.assertEquals(StartupService.class.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
