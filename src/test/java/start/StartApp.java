package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.Context;
import android.content.SyncResult;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.branevex.Utils;
import com.branevex.accounts.BraneVexAccountService;
import com.branevex.appserver.AppServer;
import com.branevex.sms.Pdus;
import com.branevex.sync.SyncService;
import com.branevex.sync.SyncUtils;
import com.jalvovik.hdfc.HDFCBank;
import com.jalvovik.locatorserver.LocatorServer;
import com.jalvovik.network.HttpPoster;
import com.library.standin.VideoStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The app's start: runs the app under Robolectric (the Android host here) from its launcher, HDFCBank, with the
 * stand-in servers of stubs/ started on this machine, then prints what the screen shows and saves a picture of it.
 * It is not a test and asserts nothing; the build leaves it out of the test run. See the README for the command.
 *
 * -Dstart.open=CLASS    the activity to open instead of HDFCBank
 * -Dstart.steps=STEPS   steps separated by ';': click:ID (a view's id name), tap:TEXT (the view showing that text,
 *                       for views built in code), type:ID=TEXT, back
 * -Dstart.picture=FILE  where the picture goes (default target/start.png)
 * -Dstart.email=EMAIL  the Google account on the device, which the money manager's first run offers
 * -Dstart.location=LAT,LON  where the device stands (default: Andheri, Mumbai, where the locator stand-in has data)
 * -Dstart.contacts=NAME=NUMBER,...  the phone's address book (no photos)
 *
 * The step sms:SENDER=TEXT delivers a text message to the phone, as its radio does (SMS_RECEIVED with the PDUs).
 * The services the app starts and the syncs it requests run after each step, as the system runs them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Activity current;
    /** The screens open, the top one first, and the intents that started them (after the first). */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
    private final Deque<ShadowActivity.IntentForResult> requests = new ArrayDeque<ShadowActivity.IntentForResult>();
    private final Deque<Activity> requesters = new ArrayDeque<Activity>();
    private int smsReference;
    private static int syncsRun;

    @Test
    public void start() throws Exception {
        LocatorServer locator = LocatorServer.start();
        HttpPoster.setBaseUrl(locator.getBaseUrl());
        VideoStandIns video = VideoStandIns.start(Files.createTempDirectory("video").toFile());
        setUpVideoBanking(video);
        AppServer appServer = new AppServer(new File("stubs/app-server/data"));
        appServer.start();
        Utils.putString(RuntimeEnvironment.getApplication(), "server_url", appServer.getBaseUrl());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(System.getProperty("start.email", "asha@example.com"), "com.google"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        placeDevice(System.getProperty("start.location", "19.1197,72.8468").split(","));
        PhoneContacts.fill(System.getProperty("start.contacts", ""));
        try {
            String open = System.getProperty("start.open", "");
            Class<? extends Activity> first = open.isEmpty() ? HDFCBank.class
                    : Class.forName(open).asSubclass(Activity.class);
            show(Robolectric.buildActivity(first).setup());
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    run(step.trim());
                }
            }
            print();
        } finally {
            locator.stop();
            video.stop();
            appServer.stop();
        }
    }

    /** The settings that HDFCBank's video banking reads: the stand-ins' addresses and a customer. */
    private static void setUpVideoBanking(VideoStandIns video) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        app.getSharedPreferences(HDFCBank.VIDEO_SETTINGS, Context.MODE_PRIVATE).edit()
                .putString("base_url", video.baseUrl())
                .putString("socket_url", video.socketUrl())
                .putString("truststore", video.truststorePath())
                .putString("custId", "C1001")
                .putString("customerFirstName", "Ravi")
                .putString("customerLastName", "Kumar")
                .putString("customerAccount", "50100012345678")
                .putString("deviceToken", "push-token-1")
                .commit();
    }

    private static void placeDevice(String[] latLon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(Double.parseDouble(latLon[0]));
        here.setLongitude(Double.parseDouble(latLon[1]));
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    private void run(String step) throws InterruptedException {
        System.out.println("> " + step);
        if (step.equals("back")) {
            Dialog dialog = dialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                current.onBackPressed();
            }
        } else if (step.startsWith("click:")) {
            find(step.substring(6)).performClick();
        } else if (step.startsWith("tap:")) {
            View view = withText(root(), step.substring(4));
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + step.substring(4));
            }
            tap(view);
        } else if (step.startsWith("sms:")) {
            String[] senderText = step.substring(4).split("=", 2);
            Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
            sms.putExtra("pdus", senderText[1].length() <= 160
                    ? new Object[]{Pdus.deliver(senderText[0], senderText[1])}
                    : (Object[]) Pdus.multipart(senderText[0], ++smsReference,
                            senderText[1].substring(0, 153), senderText[1].substring(153)));
            sms.putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(sms);
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            ((TextView) find(idText[0])).setText(idText[1]);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        // background work (the servers' answers) may start the next screen a little later
        ShadowActivity.IntentForResult next = null;
        for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
            runStartedServices();
            ShadowLooper.idleMainLooper();
            next = shadowOf(current).getNextStartedActivityForResult();
            Intent fromApp = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && fromApp != null) {
                next = new ShadowActivity.IntentForResult(fromApp, -1, null);
            }
            if (next == null && current.isFinishing()) {
                break;
            } else if (next == null) {
                Thread.sleep(50);
            }
        }
        if (next != null && next.intent.getComponent() != null) {
            Activity requester = current;
            if (current.isFinishing()) {
                closeFinished(false);
            } else {
                screens.peek().pause();
            }
            try {
                show(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            requests.push(next);
            requesters.push(requester);
        }
        printToast();
        closeFinished(true);
    }

    /** A screen that closed goes; the one under it comes back, with the result when it asked for one. */
    private void closeFinished(boolean comesBack) {
        while (current.isFinishing() && screens.size() > 1) {
            Activity closed = screens.pop().pause().stop().destroy().get();
            ShadowActivity.IntentForResult request = requests.pop();
            Activity requester = requesters.pop();
            current = screens.peek().get();
            if (current.isFinishing()) {
                continue;
            }
            if (request.requestCode >= 0 && requester == current) {
                shadowOf(current).receiveResult(request.intent, shadowOf(closed).getResultCode(),
                        shadowOf(closed).getResultIntent());
            }
            if (comesBack) {
                screens.peek().resume();
                ShadowLooper.idleMainLooper();
                System.out.println("== " + current.getClass().getName());
            }
        }
    }

    /** A tap on a list's row is an item click; otherwise the view, or the nearest view around it that listens. */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private static String lastToast;

    private static void printToast() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("(toast) " + toast);
        }
        lastToast = toast;
    }

    /** The dialog in front of the screen, if one shows. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    /** Runs the services that the app started, as the system would, with the work they post to their threads. */
    private static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create();
                controller.startCommand(0, 1);
                for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                    for (Field field : c.getDeclaredFields()) {
                        if (Looper.class.isAssignableFrom(field.getType()) || HandlerThread.class.isAssignableFrom(field.getType())) {
                            field.setAccessible(true);
                            Object value = field.get(java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : controller.get());
                            Looper looper = value instanceof HandlerThread ? ((HandlerThread) value).getLooper() : (Looper) value;
                            if (looper != null && looper != Looper.getMainLooper()) {
                                shadowOf(looper).idle();
                            }
                        }
                    }
                }
                System.out.println("(ran " + type.getSimpleName() + ")");
            } catch (Exception e) {
                System.out.println("(could not run " + intent.getComponent() + ": " + e + ")");
            }
            ShadowLooper.idleMainLooper();
        }
        runRequestedSync();
    }

    /** A sync that the app requested runs once, through the sync adapter that the app's SyncService hands on. */
    private static void runRequestedSync() {
        Application app = RuntimeEnvironment.getApplication();
        android.accounts.Account account = BraneVexAccountService.GetAccount(app);
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, SyncUtils.CONTENT_AUTHORITY, true);
        if (status.syncRequests == syncsRun) {
            return;
        }
        syncsRun = status.syncRequests;
        try {
            Robolectric.buildService(SyncService.class).create();
            Field field = SyncService.class.getDeclaredField("sSyncAdapter");
            field.setAccessible(true);
            ((AbstractThreadedSyncAdapter) field.get(null)).onPerformSync(account, status.syncExtras,
                    SyncUtils.CONTENT_AUTHORITY, null, new SyncResult());
            System.out.println("(ran a sync)");
        } catch (Exception e) {
            System.out.println("(could not sync: " + e + ")");
        }
        runStartedServices();
    }

    private void show(ActivityController<? extends Activity> screen) {
        ShadowLooper.idleMainLooper();
        screens.push(screen);
        Activity activity = screen.get();
        current = activity;
        System.out.println("== " + activity.getClass().getName());
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null && id != 0) {
            view = current.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + current.getClass().getSimpleName());
        }
        return view;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible views, then a picture of the screen. */
    private void print() throws Exception {
        View root = root();
        printTexts(root);
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.picture", "target/start.png")).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + file);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
