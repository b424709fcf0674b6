package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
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
import android.widget.TextView;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.branevex.Utils;
import com.branevex.appserver.AppServer;
import com.jalvovik.hdfc.HDFCBank;
import com.jalvovik.locatorserver.LocatorServer;
import com.jalvovik.network.HttpPoster;
import com.library.standin.VideoStandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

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
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private Activity current;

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
        try {
            String open = System.getProperty("start.open", "");
            Class<? extends Activity> first = open.isEmpty() ? HDFCBank.class
                    : Class.forName(open).asSubclass(Activity.class);
            show(Robolectric.buildActivity(first).setup().get());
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
            current.onBackPressed();
        } else if (step.startsWith("click:")) {
            find(step.substring(6)).performClick();
        } else if (step.startsWith("tap:")) {
            View view = withText(current.getWindow().getDecorView(), step.substring(4));
            if (view == null) {
                throw new IllegalArgumentException("nothing shows " + step.substring(4));
            }
            view.performClick();
        } else if (step.startsWith("type:")) {
            String[] idText = step.substring(5).split("=", 2);
            ((TextView) find(idText[0])).setText(idText[1]);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
        // background work (the servers' answers) may start the next screen a little later
        Intent next = null;
        for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
            runStartedServices();
            ShadowLooper.idleMainLooper();
            next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        if (next != null && next.getComponent() != null) {
            try {
                show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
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
    }

    private void show(Activity activity) {
        ShadowLooper.idleMainLooper();
        current = activity;
        System.out.println("== " + activity.getClass().getName());
    }

    private View find(String idName) {
        int id = RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View view = id == 0 ? null : current.findViewById(id);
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
        View root = current.getWindow().getDecorView();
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
