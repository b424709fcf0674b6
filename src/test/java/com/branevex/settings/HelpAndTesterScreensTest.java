package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.AttributionStatusActivity;
import com.branevex.activities.FAQActivity;
import com.branevex.activities.TnCActivity;
import com.branevex.utils.AndroidDatabaseManager;
import com.branevex.whizlib.R;

import org.junit.Test;

/**
 * Job 3: the FAQ and the terms show their pages. Job 7: the testers' screens show the stored
 * attribution state and the database's tables.
 */
public class HelpAndTesterScreensTest extends SettingsTestBase {

    private static String page(android.app.Activity screen) {
        WebView web = (WebView) screen.findViewById(R.id.faq_webview);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void theFaqAndTheTermsShowTheirPages() {
        assertTrue(page(start(FAQActivity.class)).contains("Frequently asked questions"));
        assertTrue(page(start(TnCActivity.class)).contains("Terms of Use"));
    }

    @Test
    public void attributionStatusShowsTheStoredValuesAndTheDatabaseBrowserTheTables() {
        Utils.putBoolean(app, "existing_user", true);
        Utils.putInt(app, "mat_attr_count", 2);
        Utils.putString(app, "mat_attr_date", "12 Mar 2016");
        AttributionStatusActivity status = start(AttributionStatusActivity.class);
        assertEquals("Existing User", text(status, R.id.existing_user_ping));
        assertEquals("Last Ping: N/A", text(status, R.id.existing_user_ping_date));
        assertEquals("MAT Attribution[2]", text(status, R.id.attribution_status));
        assertEquals("12 Mar 2016", text(status, R.id.attribution_status_date));
        assertEquals("Not SENT", text(status, R.id.registration_status_date));
        assertEquals("Not SENT", text(status, R.id.user_quality_status_date));

        AndroidDatabaseManager browser = start(AndroidDatabaseManager.class);
        String shown = allText(browser.getWindow().getDecorView());
        assertTrue(shown, shown.contains("user_transaction"));
        assertTrue(shown, shown.contains("user_feedback"));
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String allText(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(allText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
