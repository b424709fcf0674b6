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
import android.view.MotionEvent;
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
import java.util.List;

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
 * -Dstart.server=URL  an app server stand-in that already runs (AppServer's main, printing its URL), kept from run to
 *                     run: a second run is a new phone of the same user (a restore); otherwise each run starts its own
 *
 * The step longtap:TEXT presses the view showing TEXT long.
 * The step menu prints the visible items of the screen's options menu; menu:TITLE picks one.
 * The step swipe:ID drags that view's content up with a finger (a list or a page scrolls down).
 * The step touch:ID=FX,FY taps the view ID at that point, as fractions of its width and height (a chart's bar).
 * The step wait:MS lets that many milliseconds pass on the device's clock, drawing the screen's frames (animations,
 * such as a drawer opening, run).
 * The step pick:ID=TEXT selects the item showing TEXT in the drop-down list (Spinner) ID.
 * The step bankcall:CUSTOMER has the bank's agent desk call that customer (the video settings' custId is C1001).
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
        video = VideoStandIns.start(Files.createTempDirectory("video").toFile());
        setUpVideoBanking(video);
        // -Dstart.server=URL: an app server stand-in already running (its main), which keeps its state from run to run
        String serverUrl = System.getProperty("start.server", "");
        appServer = serverUrl.isEmpty() ? new AppServer(new File("stubs/app-server/data")) : null;
        if (appServer != null) {
            appServer.start();
        }
        Utils.putString(RuntimeEnvironment.getApplication(), "server_url", appServer != null ? appServer.getBaseUrl() : serverUrl);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(System.getProperty("start.email", "asha@example.com"), "com.google"));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        placeDevice(System.getProperty("start.location", "19.1197,72.8468").split(","));
        PhoneContacts.fill(System.getProperty("start.contacts", ""));
        try {
            String open = System.getProperty("start.open", "");
            Class<? extends Activity> first = open.isEmpty() ? HDFCBank.class
                    : Class.forName(open).asSubclass(Activity.class);
            show(open(Robolectric.buildActivity(first)));
            for (String step : System.getProperty("start.steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    run(step.trim());
                }
            }
            print();
            // what the bank's video service recorded: the calls asked for and the calls scheduled
            for (com.library.standin.BankServiceStandIn.Call call : video.bank.calls.values()) {
                System.out.println("(bank call) " + call.callId + " " + call.customerId + " " + call.segment
                        + " " + call.service + " " + call.state);
            }
            for (java.util.Map<String, String> schedule : video.bank.schedules) {
                System.out.println("(bank schedule) " + schedule);
            }
            // what the payment gateway was asked to pay
            for (com.billpay.gateway.BillPaymentGateway.PaymentRequest pay : com.billpay.gateway.BillPaymentGateway.getInstance().getRequests()) {
                System.out.println("(gateway) pay " + pay.amount + " to " + pay.billerId + " type " + pay.paymentTypeId
                        + " account " + pay.accountId);
            }
        } finally {
            locator.stop();
            video.stop();
            if (appServer != null) {
                appServer.stop();
            }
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
            // the finger meets the windows in front of the screen first (a search box's suggestions, a menu), the
            // newest first, then the screen, then the other windows
            List<View> windows = windows();
            int screen = windows.indexOf(root());
            View view = null;
            for (int i = windows.size() - 1; view == null && screen >= 0 && i > screen; i--) {
                view = withText(windows.get(i), step.substring(4));
            }
            if (view == null) {
                view = withText(root(), step.substring(4));
            }
            for (int i = screen >= 0 ? screen - 1 : windows.size() - 1; view == null && i >= 0; i--) {
                view = withText(windows.get(i), step.substring(4));
            }
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + step.substring(4));
            }
            tap(view);
        } else if (step.startsWith("longtap:")) {
            // a finger presses the view showing that text and stays there (a list's row starts selecting rows)
            View view = withText(root(), step.substring(8));
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + step.substring(8));
            }
            int[] at = new int[2];
            view.getLocationInWindow(at);
            float x = at[0] + view.getWidth() / 2f;
            float y = at[1] + view.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            root().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 200, java.util.concurrent.TimeUnit.MILLISECONDS);
            root().dispatchTouchEvent(MotionEvent.obtain(t, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.startsWith("bankcall:")) {
            // the bank's agent desk calls the customer (a video call); the message reaches the app on its socket line
            video.bank.directCall(step.substring(9), true);
        } else if (step.startsWith("sms:")) {
            String[] senderText = step.substring(4).split("=", 2);
            Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
            sms.putExtra("pdus", senderText[1].length() <= 160
                    ? new Object[]{Pdus.deliver(senderText[0], senderText[1])}
                    : (Object[]) Pdus.multipart(senderText[0], ++smsReference,
                            senderText[1].substring(0, 153), senderText[1].substring(153)));
            sms.putExtra("format", "3gpp");
            RuntimeEnvironment.getApplication().sendBroadcast(sms);
        } else if (step.equals("menu") || step.startsWith("menu:")) {
            // the screen's options menu (the toolbar's overflow, or the bar of a selection in progress): "menu" shows
            // its items, "menu:TITLE" picks one
            android.view.Menu menu = optionsMenu(current.getWindow().getDecorView());
            for (int i = 0; menu != null && i < menu.size(); i++) {
                android.view.MenuItem item = menu.getItem(i);
                if (item.isVisible() && step.equals("menu")) {
                    System.out.println("  [menu] " + item.getTitle());
                } else if (item.isVisible() && String.valueOf(item.getTitle()).equalsIgnoreCase(step.substring(5))) {
                    menu.performIdentifierAction(item.getItemId(), 0);
                }
            }
        } else if (step.startsWith("swipe:")) {
            // a finger drags the view's content up, from near its bottom to near its top (a user scrolling down)
            View view = find(step.substring(6));
            long t = android.os.SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            for (int i = 0; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, view.getHeight() * (0.9f - 0.08f * i), 0));
            }
        } else if (step.startsWith("touch:")) {
            // a finger taps the view ID at a point given as fractions of its width and height (a chart's bar)
            String[] idAt = step.substring(6).split("=", 2);
            View view = find(idAt[0]);
            float x = view.getWidth() * Float.parseFloat(idAt[1].split(",")[0]);
            float y = view.getHeight() * Float.parseFloat(idAt[1].split(",")[1]);
            long t = android.os.SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (step.startsWith("wait:")) {
            // the user waits that many milliseconds: frames are drawn, so the screen's animations (a drawer opening) run
            View root = root();
            Bitmap frame = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            for (long waited = 0; waited < Long.parseLong(step.substring(5)); waited += 16) {
                ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
                root.draw(new Canvas(frame));
            }
        } else if (step.startsWith("pick:")) {
            // a drop-down list (Spinner) ID takes its item that shows TEXT
            String[] idText = step.substring(5).split("=", 2);
            AdapterView<?> list = (AdapterView<?>) find(idText[0]);
            int position = 0;
            while (withText(list.getAdapter().getView(position, null, list), idText[1]) == null) {
                position++;   // past the last item: the adapter throws, nothing shows TEXT
            }
            if (list instanceof android.widget.AbsSpinner) {
                // as the drop-down's tap does: the spinner tells its listener once, when it lays out
                ((android.widget.AbsSpinner) list).setSelection(position, false);
            } else {
                list.setSelection(position);
            }
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            // the user taps the field first: the screen's window and the field get the focus
            if (!current.hasWindowFocus()) {
                screens.peek().windowFocusChanged(true);
            }
            find(idText[0]).requestFocus();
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
        if (next != null && next.intent.getComponent() == null) {
            // another app's screen (a chooser, the messaging app, the dialer): what the app hands it
            Intent handed = next.intent.hasExtra(Intent.EXTRA_INTENT) ? (Intent) next.intent.getParcelableExtra(Intent.EXTRA_INTENT) : next.intent;
            Object text = handed.hasExtra("sms_body") ? handed.getStringExtra("sms_body") : handed.getCharSequenceExtra(Intent.EXTRA_TEXT);
            System.out.println("(other app) " + next.intent.getAction() + " " + (handed.getData() != null ? handed.getData() : "")
                    + (text != null ? " text: " + text : ""));
        }
        if (next != null && next.intent.getComponent() != null) {
            Activity requester = current;
            if (current.isFinishing()) {
                closeFinished(false);
            } else {
                screens.peek().pause();
            }
            try {
                show(open(Robolectric.buildActivity(Class.forName(next.intent.getComponent().getClassName())
                        .asSubclass(Activity.class), next.intent)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            requests.push(next);
            requesters.push(requester);
        }
        printToast();
        printSentSms();
        closeFinished(true);
        deliverServerSms();
    }

    private static AppServer appServer;
    private static VideoStandIns video;
    private static String deliveredCode;

    /** The verification code that the app server sends the user's phone by SMS reaches the phone, as its radio delivers it. */
    private void deliverServerSms() throws InterruptedException {
        String userId = Utils.getString(RuntimeEnvironment.getApplication(), "user_id", null);
        String code = userId != null && appServer != null ? appServer.verificationCode(userId) : null;
        if (code != null && !code.equals(deliveredCode)) {
            deliveredCode = code;
            run("sms:MONVEW=Your verification code for Whiz is " + code + ".");
        }
    }

    /**
     * Opens a screen as a device does: its first frame (the toolbar's menu) comes before the results of the
     * work it started in the background (AsyncTasks), which then run.
     */
    private static <T extends Activity> ActivityController<T> open(ActivityController<T> screen) {
        List<Runnable> background = new java.util.ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        try {
            screen.setup();
            ShadowLooper.idleMainLooper(org.robolectric.shadows.ShadowChoreographer.getFrameDelay().toMillis(),
                    java.util.concurrent.TimeUnit.MILLISECONDS);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }
        for (Runnable task : background) {
            task.run();
        }
        return screen;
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
            // a button that handles its own click (the action bar's overflow "More options") is clicked itself
            if (v.hasOnClickListeners() || v == view && v.isClickable() && !(v.getParent() instanceof AdapterView)) {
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

    private static android.telephony.SmsManager smsManager;
    private static Object lastSms;

    /** The text message the app sent last (through SmsManager), when it is a new one. */
    private static void printSentSms() {
        if (smsManager == null) {
            smsManager = android.telephony.SmsManager.getDefault();
        }
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms = shadowOf(smsManager).getLastSentTextMessageParams();
        if (sms != null && sms != lastSms) {
            System.out.println("(sms sent) to " + sms.getDestinationAddress() + ": " + sms.getText());
        }
        lastSms = sms;
    }

    /** The dialog in front of the screen, if one shows. */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The views of the windows open: the screens', the dialogs' and the popups' (android.view.WindowManagerGlobal). */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Field views = android.view.WindowManagerGlobal.class.getDeclaredField("mViews");
            views.setAccessible(true);
            return new java.util.ArrayList<View>((List<View>) views.get(android.view.WindowManagerGlobal.getInstance()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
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

    /** The menu of the bar that a selection in progress (an action mode) shows, else of the screen's toolbar. */
    private static android.view.Menu optionsMenu(View decor) {
        View mode = visibleOf(decor, android.support.v7.widget.ActionBarContextView.class);
        View bar = mode != null ? visibleOf(mode, android.support.v7.widget.ActionMenuView.class)
                : visibleOf(decor, android.support.v7.widget.Toolbar.class);
        return bar instanceof android.support.v7.widget.Toolbar ? ((android.support.v7.widget.Toolbar) bar).getMenu()
                : bar != null ? ((android.support.v7.widget.ActionMenuView) bar).getMenu() : null;
    }

    /** The first visible view of that class in the view's tree. */
    private static View visibleOf(View view, Class<? extends View> type) {
        if (view.getVisibility() != View.VISIBLE || type.isInstance(view)) {
            return view.getVisibility() == View.VISIBLE ? view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = visibleOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        // a button that shows only an icon is known by its label (content description), e.g. the drawer's "Open menu"
        if (view.getContentDescription() != null && view.getContentDescription().toString().equalsIgnoreCase(text)) {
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
