package com.branevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.User;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.services.RefreshSmsService;
import com.branevex.whizlib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

/**
 * Job 5: the prompts of the base screen. Set PIN, share and rate store the answer that decides
 * when they come back and do what was chosen; refresh SMS, export and about do what they say.
 */
public class PromptsTest extends ShellTestBase {

    private static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    @Test
    public void setPinShareAndRatePromptsDoWhatIsChosen() throws Exception {
        registerOnServer("1111");
        ShellTestActivity screen = start(ShellTestActivity.class, null);

        // set PIN: asked on the first load of a screen while no PIN is set
        assertTrue(screen.askSetPin());
        settle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ShadowActivity.IntentForResult setPin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(PasscodeManagePasswordActivity.class.getName(), setPin.intent.getComponent().getClassName());
        assertEquals(0, setPin.intent.getIntExtra("type", -1));
        assertEquals(1, Utils.getInt(app, "set_pin_prompt_response", 0));

        // share: the chooser with the share text; the load count is kept for the next prompt
        screen.askShare(6);
        settle();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(6, Utils.getInt(app, "share_prompt_response", 0));

        // rate: the store page of this app
        screen.askRating(4);
        settle();
        latestDialog().findViewById(R.id.btn_rate_now).performClick();
        settle();
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(4, Utils.getInt(app, "rate_prompt_response", 0));
    }

    @Test
    public void theRatingPromptKeepsToItsRules() throws Exception {
        User user = registerOnServer("1111");
        ShellTestActivity screen = start(ShellTestActivity.class, null);
        // a user of less than 30 days is not asked
        screen.setLoadCount(10);
        assertFalse(screen.askRating());

        user.setDateCreated(new Date(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000));
        screen.setUser(user);
        screen.setLoadCount(3);
        assertFalse(screen.askRating());
        // "Later" at load 10: asked again only after load 15
        Utils.putInt(app, "rate_prompt_response", 10);
        screen.setLoadCount(15);
        assertFalse(screen.askRating());
        screen.setLoadCount(16);
        assertTrue(screen.askRating());
        // "No": never again
        Utils.putInt(app, "rate_prompt_response", -1);
        screen.setLoadCount(100);
        assertFalse(screen.askRating());
    }

    @Test
    public void refreshSmsExportAndAbout() throws Exception {
        registerOnServer("1111");
        ShellTestActivity screen = start(ShellTestActivity.class, null);

        // refresh SMS: all SMSs is option 1 for RefreshSmsService
        DrawerTestEntries.tap(screen, "Refresh SMSs");
        AlertDialog refresh = latestDialog();
        ListView choices = refresh.getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        refresh.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RefreshSmsService.class.getName(), service.getComponent().getClassName());
        assertEquals(1, service.getIntExtra("option", -1));

        // export: the statement file goes to the user's email
        DrawerTestEntries.tap(screen, "Export Data");
        ShadowActivity.IntentForResult export = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1010, export.requestCode);
        Intent email = export.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(EMAIL, email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));

        // about: version and the last SMS read
        DrawerTestEntries.tap(screen, "About");
        AlertDialog about = latestDialog();
        assertTrue(((TextView) about.findViewById(R.id.about_dialog_version)).getText().toString()
                .startsWith("Version: "));
        assertEquals("No SMS read so far!", ((TextView) about.findViewById(R.id.last_sms_processed_time)).getText().toString());
    }
}
