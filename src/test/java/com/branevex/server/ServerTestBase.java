package com.branevex.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Application;
import android.app.IntentService;
import android.content.AbstractThreadedSyncAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.support.v4.content.LocalBroadcastManager;

import com.branevex.Utils;
import com.branevex.appserver.AppServer;
import com.branevex.client.MissCallVerifier;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.User;
import com.branevex.services.StartupService;
import com.branevex.sync.SyncUtils;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each test runs the app against its own stand-in server (stubs/app-server, on 127.0.0.1), which
 * the app's server setting points at, with the app's own database and an SMS inbox the test fills.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected static final String EMAIL = "asha@example.com";
    protected static final long HOUR = 60L * 60 * 1000;

    protected Application app;
    protected ConnectionSource cs;
    protected AppServer server;
    private final List<Object> toStop = new ArrayList<Object>();

    @Before
    public void startServerAndPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        server = new AppServer(new File("stubs/app-server/data"));
        server.start();
        Utils.putString(app, "server_url", server.getBaseUrl());
        openDatabase();
        synchronized (InboxProvider.rows) {
            InboxProvider.rows.clear();
        }
        Robolectric.setupContentProvider(InboxProvider.class, "sms");
    }

    @After
    public void stopServerAndPhone() {
        stopServices();
        BraneVexHelperManager.releaseHelper();
        server.stop();
    }

    private void stopServices() {
        for (Object o : toStop) {
            if (o instanceof ServiceController) {
                ((ServiceController<?>) o).destroy();
            } else if (o instanceof IntentService) {
                ((IntentService) o).onDestroy();
            }
        }
        toStop.clear();
    }

    protected void openDatabase() {
        cs = ((DataHelper) BraneVexHelperManager.getHelper(app, BraneVexHelperManager.defaultOpenHelperLoader))
                .getConnectionSource();
    }

    /** A phone that has never run the app: no database, no settings but the server's address. */
    protected void newInstall() {
        stopServices();
        BraneVexHelperManager.releaseHelper();
        app.deleteDatabase("whizlib.db");
        app.getSharedPreferences(Utils.PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
        Utils.putString(app, "server_url", server.getBaseUrl());
        openDatabase();
    }

    /** A user the server registered (as first-run setup does), stored as this phone's user. */
    protected User registerOnServer(String email, String passcode) throws Exception {
        User user = new User();
        user.setEmail(email);
        user.setUsername(email);
        user.setOtherEmailIds(email);
        user.setPassword(passcode);
        user.setFirstName("Asha");
        user.setLastName("");
        user.setPhoneNumber("");
        user.setDeviceId("device-1");
        User reply = new MissCallVerifier(app, user).verify(user);
        user.setId(reply.getId());
        user.setPrivateKey(reply.getPrivateKeyOnCreate());
        user.setReferralCode(reply.getReferralCode());
        user.setVerified(true);
        user.setPassword(Utils.encryptPassword(passcode));
        DaoFactory.getUserDao(cs).create(user);
        Utils.putString(app, "user_id", user.getId());
        Utils.putBoolean(app, "ready_for_sync", true);
        Utils.putBoolean(app, "first_run", false);
        return user;
    }

    protected void inbox(String address, String body, long date) {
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
     * Starts StartupService with the intent and waits until the work it posted to its own
     * thread is done; its local broadcasts are then delivered.
     */
    protected StartupService startup(Intent intent) throws Exception {
        ServiceController<StartupService> controller = Robolectric.buildService(StartupService.class, intent).create();
        toStop.add(controller);
        controller.startCommand(0, 1);
        Field field = StartupService.class.getDeclaredField("mHandlerThread");
        field.setAccessible(true);
        HandlerThread thread = (HandlerThread) field.get(controller.get());
        shadowOf(thread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** The local broadcasts of StartupService (progress, done, backup steps) from now on. */
    protected List<Intent> startupBroadcasts() {
        final List<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(StartupService.ACTION));
        return received;
    }

    /** Creates the service as the system would and hands it the intent on this thread. */
    protected <T extends IntentService> T handle(Class<T> serviceClass, Intent intent) throws Exception {
        T service = Robolectric.buildService(serviceClass, intent).create().get();
        toStop.add(service);
        Method onHandleIntent = serviceClass.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return service;
    }

    /** One run of the app's sync adapter, as the sync framework starts it. */
    protected void runSync() throws Exception {
        Constructor<?> ctor = Class.forName("com.branevex.sync.SyncAdapter").getConstructor(Context.class, boolean.class);
        ctor.setAccessible(true);
        AbstractThreadedSyncAdapter adapter = (AbstractThreadedSyncAdapter) ctor.newInstance(app, true);
        adapter.onPerformSync(new Account("sync", "test"), new Bundle(), SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
    }

    /** The global broadcasts sent with that action. */
    protected List<Intent> broadcasts(String action) {
        List<Intent> list = new ArrayList<Intent>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                list.add(i);
            }
        }
        return list;
    }

    protected UserTransactionDao txnDao() {
        return DaoFactory.getUserTransactionDao(cs);
    }

    protected User storedUser() throws Exception {
        return DaoFactory.getUserDao(cs).queryForId(Utils.getString(app, "user_id", ""));
    }
}
