package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.branevex.activities.LauncherActivity;
import com.jalvovik.hdfc.HDFCBank;
import com.jalvovik.hdfc.R;
import com.library.hdfclibrary.activities.LibraryMainActivity;
import com.library.standin.VideoStandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The app's launcher, HDFCBank: each entry opens its part. (The locator's and offers' are in LocatorTest.) */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void videoBankingRegistersTheCustomerThenOpensTheCallScreen() throws Exception {
        VideoStandIns video = VideoStandIns.start(tmp.getRoot());
        try {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
            app.getSharedPreferences(HDFCBank.VIDEO_SETTINGS, Context.MODE_PRIVATE).edit()
                    .putString("base_url", video.baseUrl()).putString("socket_url", video.socketUrl())
                    .putString("truststore", video.truststorePath()).putString("custId", "C1001")
                    .putString("customerFirstName", "Ravi").putString("customerLastName", "Kumar")
                    .putString("customerAccount", "50100012345678").putString("deviceToken", "push-token-1")
                    .commit();
            HDFCBank home = Robolectric.buildActivity(HDFCBank.class).setup().get();
            home.findViewById(R.id.hdfc_home_video).performClick();
            Intent next = null;
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                next = shadowOf(home).getNextStartedActivity();
                Thread.sleep(20);
            }
            assertEquals(LibraryMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Ravi", video.bank.customers.get("C1001").get("firstName"));

            // the call screen's picker offers the bank's services; a call about the second reaches the bank
            LibraryMainActivity screen = Robolectric.buildActivity(LibraryMainActivity.class, next).setup().get();
            showing(screen, "Savings Account").performClick();
            ListView services = ShadowAlertDialog.getLatestAlertDialog().getListView();
            services.performItemClick(services.getAdapter().getView(1, null, services), 1, 1);
            showing(screen, "Call now").performClick();
            for (long end = System.currentTimeMillis() + 10000; video.bank.calls.isEmpty() && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("Loans", video.bank.calls.values().iterator().next().service);
        } finally {
            video.stop();
        }
    }

    private static View showing(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void theMoneyManagerEntryOpensItsFirstRun() {
        HDFCBank home = Robolectric.buildActivity(HDFCBank.class).setup().get();
        home.findViewById(R.id.hdfc_home_money).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(false, launcher.isFinishing());
        assertNotNull(launcher.findViewById(com.branevex.whizlib.R.id.create_account_btn));
    }

    @Test
    public void videoBankingWithoutItsSettingsSaysSoAndStaysHome() {
        HDFCBank home = Robolectric.buildActivity(HDFCBank.class).setup().get();
        home.findViewById(R.id.hdfc_home_video).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
    }
}
