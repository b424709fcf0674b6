package com.branevex.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.branevex.activities.LauncherActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLock;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.whizlib.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Job 3: a later start with a passcode set asks it first. The right passcode opens the app; a
 * wrong one is refused and counted. The passcode is set, changed and turned off on its screen.
 */
public class PasscodeLockTest extends ShellTestBase {

    private static PasscodeLock lock() {
        return PasscodeLockManager.getInstance().getAppLock();
    }

    /** Opens the passcode screen with this type and enters each passcode in turn. */
    private PasscodeManagePasswordActivity managePasscode(int type, String... passcodes) {
        PasscodeManagePasswordActivity screen = start(PasscodeManagePasswordActivity.class,
                new Intent(app, PasscodeManagePasswordActivity.class).putExtra("type", type));
        EditText input = (EditText) screen.findViewById(R.id.passcode_input);
        for (String passcode : passcodes) {
            input.setText(passcode);
        }
        return screen;
    }

    @Test
    public void aLaterStartAsksThePasscodeRefusesAWrongOneAndOpensWithTheRightOne() throws Exception {
        registerOnServer("1234");
        assertTrue(managePasscode(PasscodeManagePasswordActivity.ENABLE_PASSLOCK, "1234", "1234").isFinishing());
        // the app comes back a while later
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));

        ActivityController<LauncherActivity> controller = launch(LauncherActivity.class, null);
        settle();
        Intent ask = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(CapturePasscodeActivity.class.getName(), ask.getComponent().getClassName());
        assertTrue(ask.getBooleanExtra(PasscodeLock.EXTRA_UNLOCK, false));
        controller.pause();

        CapturePasscodeActivity capture = start(CapturePasscodeActivity.class, ask);
        EditText input = (EditText) capture.findViewById(R.id.passcode_input);
        input.setText("9999");
        assertFalse(capture.isFinishing());
        assertEquals(1, lock().getFailedAttempts());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.passcode_error).getVisibility());
        assertTrue(((TextView) capture.findViewById(R.id.passcode_error)).getText().toString().contains("1"));
        input.setText("1234");
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(0, lock().getFailedAttempts());

        // back on the launcher: no second lock; setup runs and the app opens on the summary
        shadowOf(app).clearStartedServices();
        controller.resume();
        settle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        runStartupService(nextStartupIntent());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SummaryActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thePasscodeIsSetOnlyWhenConfirmedAndChangedOrTurnedOffOnlyWithTheCurrentOne() {
        PasscodeManagePasswordActivity mismatch = managePasscode(PasscodeManagePasswordActivity.ENABLE_PASSLOCK, "1234", "4321");
        assertFalse(mismatch.isFinishing());
        assertFalse(lock().isPasscodeSet());

        managePasscode(PasscodeManagePasswordActivity.ENABLE_PASSLOCK, "1234", "1234");
        assertTrue(lock().checkPasscode("1234"));

        PasscodeManagePasswordActivity wrongCurrent = managePasscode(PasscodeManagePasswordActivity.CHANGE_PASSWORD, "0000");
        assertFalse(wrongCurrent.isFinishing());
        assertTrue(managePasscode(PasscodeManagePasswordActivity.CHANGE_PASSWORD, "1234", "5678", "5678").isFinishing());
        assertFalse(lock().checkPasscode("1234"));
        assertTrue(lock().checkPasscode("5678"));

        assertTrue(managePasscode(PasscodeManagePasswordActivity.DISABLE_PASSLOCK, "5678").isFinishing());
        assertFalse(lock().isPasscodeSet());
    }
}
