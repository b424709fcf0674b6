package com.branevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.branevex.Utils;
import com.branevex.accounts.BraneVexAccountService;
import com.branevex.activities.SettingsActivity;
import com.branevex.dialog.BackupDialogFragment;
import com.branevex.dialog.SetBudgetDialogFragment;
import com.branevex.fragments.SettingsFragment;
import com.branevex.fragments.UnlinkedAccountsDialogFragment;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.services.BackupRestoreService;
import com.branevex.sync.SyncUtils;
import com.branevex.whizlib.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Job 1: each setting changes what the app ties it to, and shaking the settings starts a sync.
 */
public class SettingsTest extends SettingsTestBase {

    private ActivityController<SettingsActivity> controller;
    private SettingsActivity screen;
    private SettingsFragment settings;

    private void open() {
        controller = launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        screen = controller.get();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                settings = (SettingsFragment) f;
            }
        }
        assertNotNull(settings);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Taps the row of the preference in the settings list, as the user does. */
    private void tap(String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private boolean hasRow(String key) {
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen the settings started for a result: the settings go to the background while it
     * shows, and get its answer (resultCode) as they come back.
     */
    private Intent answer(int resultCode) {
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        controller.pause().stop().restart();
        shadowOf(screen).receiveResult(started, resultCode, new Intent());
        controller.resume();
        settle();
        return started;
    }

    @Test
    public void switchesAndValuesAreStoredWhereTheAppReadsThem() {
        Utils.putBoolean(app, "SET_LINK_BANK_ACCOUNT", true);
        open();
        // defaults as the daily alarm, the home screen and the SMS parser read them
        assertTrue(prefs().getBoolean("pref_key_daily_report", false));
        assertTrue(prefs().getBoolean("show_cash_card", false));
        assertEquals("200000", prefs().getString("pref_key_general_transfer_amount", null));

        tap("pref_key_daily_report");
        tap("pref_key_bill_reminders_alarm_due_today");
        tap("pref_key_cash_txn_reminder");
        tap("show_cash_card");
        tap("show_balance");
        tap("show_income");
        tap("protect_balance_income");
        assertFalse(prefs().getBoolean("pref_key_daily_report", true));
        assertTrue(prefs().getBoolean("pref_key_bill_reminders_alarm_due_today", false));
        assertTrue(prefs().getBoolean("pref_key_cash_txn_reminder", false));
        assertFalse(prefs().getBoolean("show_cash_card", true));
        assertFalse(prefs().getBoolean("show_balance", true));
        assertTrue(prefs().getBoolean("show_income", false));
        assertTrue(prefs().getBoolean("protect_balance_income", false));

        // budget: the dialog stores it and the row says so
        tap("pref_key_set_budget");
        SetBudgetDialogFragment budget = (SetBudgetDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("set-budget-dialog");
        ((EditText) budget.getDialog().findViewById(R.id.budget_amount)).setText("5000");
        ((android.app.AlertDialog) budget.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(5000, prefs().getInt("pref_key_set_budget", 0));
        assertTrue(settings.findPreference("pref_key_set_budget").getSummary().toString().startsWith("Monthly Budget set to"));

        // unlink: the linked bank accounts' dialog
        tap("pref_unlink_bank_account");
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("protect-balance-dialog") instanceof UnlinkedAccountsDialogFragment);
    }

    @Test
    public void thePasscodeIsTurnedOnChangedAndOff() {
        open();
        SwitchPreference passcode = (SwitchPreference) settings.findPreference("turn_passcode_on_off");
        assertFalse(passcode.isChecked());
        assertFalse(settings.findPreference("change_passcode").isEnabled());

        tap("turn_passcode_on_off");
        Intent set = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PasscodeManagePasswordActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(PasscodeManagePasswordActivity.ENABLE_PASSLOCK, set.getIntExtra("type", -1));
        PasscodeLockManager.getInstance().getAppLock().setPasscode("4321");
        controller.pause().stop().restart();
        shadowOf(screen).receiveResult(set, Activity.RESULT_OK, new Intent());
        controller.resume();
        settle();
        assertTrue(passcode.isChecked());
        assertEquals(screen.getString(R.string.passcode_turn_off), passcode.getTitle().toString());
        assertTrue(settings.findPreference("change_passcode").isEnabled());

        tap("change_passcode");
        assertEquals(PasscodeManagePasswordActivity.CHANGE_PASSWORD, answer(Activity.RESULT_OK).getIntExtra("type", -1));

        // turning it off and backing out keeps it on
        tap("turn_passcode_on_off");
        assertEquals(PasscodeManagePasswordActivity.DISABLE_PASSLOCK, answer(Activity.RESULT_CANCELED).getIntExtra("type", -1));
        assertTrue(passcode.isChecked());
        tap("turn_passcode_on_off");
        PasscodeLockManager.getInstance().getAppLock().setPasscode(null);
        answer(Activity.RESULT_OK);
        assertFalse(passcode.isChecked());
        assertFalse(settings.findPreference("change_passcode").isEnabled());
    }

    @Test
    public void backupAndDailyBackupAskForThePasscodeFirst() {
        open();
        // no passcode: the daily backup asks for one, then turns on
        tap("pref_key_auto_daily_backup_enabled");
        assertFalse(prefs().getBoolean("pref_key_auto_daily_backup_enabled", false));
        PasscodeLockManager.getInstance().getAppLock().setPasscode("4321");
        assertEquals(PasscodeManagePasswordActivity.class.getName(), answer(Activity.RESULT_OK).getComponent().getClassName());
        assertTrue(prefs().getBoolean("pref_key_auto_daily_backup_enabled", false));
        assertTrue(((SwitchPreference) settings.findPreference("turn_passcode_on_off")).isChecked());

        // with a passcode, the backup asks for it, then offers the backup, which runs in its service
        tap("backup_state");
        assertEquals(CapturePasscodeActivity.class.getName(), answer(Activity.RESULT_OK).getComponent().getClassName());
        BackupDialogFragment dialog = (BackupDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("backup-restore-dialog");
        assertNotNull(dialog);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        nextService(BackupRestoreService.class);

        // turning the daily backup off is stored at once
        tap("pref_key_auto_daily_backup_enabled");
        assertFalse(prefs().getBoolean("pref_key_auto_daily_backup_enabled", true));
    }

    @Test
    public void shakingTheSettingsStartsASync() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        open();
        for (int i = 0; i < 3; i++) {
            shadowSensors.sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f}).build());
        }
        settle();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(BraneVexAccountService.GetAccount(app), SyncUtils.CONTENT_AUTHORITY);
        assertNotNull(status);
        assertEquals(1, status.syncRequests);
    }
}
