/*
 * Shows SettingsFragment as the whole content of the screen. It also holds the shared int codes
 * and preference key strings used by the settings code, plus a helper that returns the default
 * SharedPreferences. The activity opts into shake events, and a shake logs an analytics event and
 * triggers a sync. It turns showPinLock off and reports its own pause to the passcode manager's
 * app lock.
 */
package com.branevex.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.branevex.fragments.SettingsFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.whizlib.R;

/**
 * Responsible for application settings.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Distinct int codes 0 to 6 for the passcode, backup and social-connect actions. A new code
     * must not reuse a taken value, or two actions could not be told apart.
     */
    public static final int ENABLE_PASSLOCK = 0;
    public static final int DISABLE_PASSLOCK = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int ENABLE_PASSLOCK_FOR_BACKUP = 3;
    public final static int FACEBOOK_CONNECT = 4;
    public final static int TWITTER_CONNECT = 5;
    public static final int ENABLE_PASSLOCK_FOR_AUTO_BACKUP = 6;

    /**
     * These strings are keys into the preference store, and some are only category keys that hold
     * no value. Changing a key's text means settings saved under the old key are no longer found.
     */
    public static final String PREF_KEY_GENERAL_CATEGORY = "pref_key_general";
    public static final String PREF_KEY_SHOW_BALANCE = "show_balance";
    public static final String PREF_KEY_SHOW_INCOME = "show_income";
    public static final String PREF_KEY_SHOW_CASH_CARD = "show_cash_card";
    public static final String PREF_KEY_GENERAL_TRANSFER_AMOUNT = "pref_key_general_transfer_amount";
    public static final String PREF_KEY_PROTECT_BALANCE_INCOME = "protect_balance_income";

    public static final String PREF_KEY_PREFERENCES = "pref_key_preferences";
    public static final String PREF_KEY_DAILY_REPORT = "pref_key_daily_report";
    public static final String PREF_KEY_SET_BUDGET = "pref_key_set_budget";
    public static final String PREF_KEY_BUDGET_MONTHLY_VALUE = "pref_key_budget_monthly_value";

    public static final String PREF_KEY_CASH_TXN_REMAINDER = "pref_key_cash_txn_reminder";
    public static final String PREF_KEY_BILL_REMINDERS_ALARM_DUE_TODAY = "pref_key_bill_reminders_alarm_due_today";

    /**
     * These keys belong to the passcode and backup group of settings.
     */
    public static final String PREF_KEY_GROUP_PASSCODE = "wp_passlock_pref_root";
    public static final String PREF_KEY_BACKUP = "backup_state";
    public static final String PREF_KEY_CHANGE_PASSCODE = "change_passcode";
    public static final String PREF_KEY_TURN_PASSCODE_ON_OFF = "turn_passcode_on_off";
    public static final String PREF_KEY_AUTO_DAILY_BACKUP_ENABLED = "pref_key_auto_daily_backup_enabled";

    public final static String PREF_KEY_FACEBOOK_CONNECT = "pref_key_facebook_connect";
    public final static String PREF_KEY_TWITTER_CONNECT = "pref_key_twitter_connect";

    public final static String PREF_KEY_ENABLE_NOTIFICATION_ACCESS = "pref_enable_notification_access";
    public final static String PREF_KEY_UNLINK_BANK_ACCOUNT = "pref_unlink_bank_account";

    /** The preferences that this screen edits (the app's default preferences). */
    public static SharedPreferences getPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    @Override
    public String getScreenName() {
        return "Settings View";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.preference_list_fragment);
    }

    @Override
    protected boolean needsShakeEvent() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Called right after super.onCreate, so the screen slides up while the previous screen
        // stays still.
        overridePendingTransition(R.anim.slide_up, R.anim.do_nothing);

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();

        // The action bar may be missing, depending on the theme, so the up and home buttons are
        // enabled only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        setTitle("Settings");
    }


    @Override
    protected void onPause() {
        super.onPause();
        // The lock is told which class paused by its fully qualified name.
        PasscodeLockManager.getInstance().getAppLock().onActivityPaused(SettingsActivity.class.getName());
    }

    @Override
    protected boolean showPinLock() {
        return false;
    }

    @Override
    public void onShake() {
        // Works together with needsShakeEvent returning true. The user gets a long toast, a "Sync"
        // event is logged with Action=Shake, and then a refresh is requested.
        Toast.makeText(SettingsActivity.this, "Triggering a sync...", Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Shake");
        logEvent("Sync", bundle);
        com.branevex.sync.SyncUtils.TriggerRefresh(this);
    }
}
