/*
 * Builds the settings screen from the preferences XML and wires listeners that start the passcode,
 * backup, budget and notification-access flows. onActivityResult writes the outcome of those flows
 * back into the switches. Some flows only set flags (restorePending, autoBackupDirty), which
 * onResume acts on later, so the backup/restore dialog appears after the fragment resumes.
 * Summaries of list, text and multi-select preferences are redrawn on every resume and, between
 * onResume and onPause, whenever a shared preference changes. Restricted mode
 * (AppConfig.restrictedMode) removes the passcode switch and leaves the reminder, backup-state and
 * auto-backup preferences without listeners.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.preference.PreferenceFragment;
import android.widget.Toast;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.filter.AccountFilter;
import com.branevex.dialog.BackupDialogFragment;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.services.SmsAccessibilityService;
import com.branevex.whizlib.R;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private SwitchPreference passcodeSwitch = null;
    private Preference changePasscodePref = null;
    Preference setBudgetPref = null;
    /**
     * Set by a successful result for request code 3 or for the backup passcode confirmation;
     * onResume clears it and shows the backup/restore dialog once.
     */
    private boolean restorePending = false;
    /**
     * Created on the first pending restore and reused for every later one while this fragment
     * instance lives.
     */
    BackupDialogFragment backupDialog;

    private SwitchPreference autoBackupPref;
    private SwitchPreference notificationAccessPref;
    /**
     * Set after a confirmed auto-backup toggle and reset in onResume, where the switch is re-read
     * from stored preferences.
     */
    boolean autoBackupDirty = false;

    int pendingBudget = 0;
    /**
     * Read from pref_key_set_budget in onCreate; zero or less selects the generic "Set monthly
     * budget" summary instead of an amount.
     */
    private int monthlyBudget = 0;

    Preference.OnPreferenceChangeListener passcodeToggleListener;
    Preference.OnPreferenceChangeListener autoBackupListener;
    Preference.OnPreferenceClickListener changePasscodeListener;
    Preference.OnPreferenceClickListener backupStateListener;

    /**
     * The listeners are built once per instance and each holds this fragment, so they can reach
     * its package-visible fields and methods.
     */
    public SettingsFragment() {
        passcodeToggleListener = new PasscodeToggleChangeListener(this);
        autoBackupListener = new AutoBackupChangeListener(this);
        changePasscodeListener = new ChangePasscodeClickListener(this);
        backupStateListener = new BackupStateClickListener(this);
    }

    /**
     * Each setting gets its own listener carrying its label; linkNeeded is passed as true only for
     * the show balance, show income and protect balance settings.
     */
    private Preference.OnPreferenceChangeListener newSettingChangeListener(String label, boolean linkNeeded) {
        return new TouchSettingsChangeListener(this, linkNeeded, label);
    }

    /**
     * Dereferences getActivity(), so it only works while the fragment is attached.
     */
    void showUnlinkedAccountsDialog() {
        new UnlinkedAccountsDialogFragment()
                .show(getActivity().getSupportFragmentManager(), "protect-balance-dialog");
    }

    /**
     * Depth-first walk: groups only recurse and leaf preferences get their summary set, so a
     * group's own summary is never changed here.
     */
    private void updateSummariesRecursively(Preference preference) {
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
            for (int i = 0; i < preferenceGroup.getPreferenceCount(); ++i) {
                updateSummariesRecursively(preferenceGroup.getPreference(i));
            }
        } else {
            updateSummary(preference);
        }
    }

    /**
     * A ListPreference shows its selected entry's label, and among text preferences only the
     * transfer-amount one is rewritten, as a currency amount without decimals. A
     * MultiSelectListPreference shows its values joined by ", " (for example {"A","B"} gives "A,
     * B", in the set's iteration order). Every other preference keeps its summary.
     */
    private static void updateSummary(final Preference preference) {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            preference.setSummary(listPreference.getEntry());
        } else if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) preference;
            if (preference.getKey().equalsIgnoreCase("pref_key_general_transfer_amount")) {
                String value = editTextPref.getText();
                double valueDouble;
                // Any parse failure, including empty or null text, falls back to zero, so for
                // example "abc" is shown as a formatted 0 rather than breaking the screen.
                try {
                    valueDouble = Double.parseDouble(value);
                } catch (Exception e) {
                    valueDouble = 0;
                }
                preference.setSummary(Utils.getCurrencyFormatNoDecimals().format(valueDouble));
            }
        }
        // MultiSelectListPreference is not a ListPreference subclass, so this separate check never
        // handles a preference already handled above.
        if (preference instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectPref = (MultiSelectListPreference) preference;
            preference.setSummary(android.text.TextUtils.join(", ", multiSelectPref.getValues()));
        }
    }

    /**
     * Returns true only when an active network exists and reports both available and connected;
     * with no active network getActiveNetworkInfo gives null and the result is false.
     */
    protected final boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable() && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both dialog buttons route to listeners that hold this fragment; the dialog is shown under
     * the tag "connection-dialog".
     */
    protected final void showConnectionDialog() {
        ConnectionDialogFragment connectionDialog = new ConnectionDialogFragment();
        connectionDialog.setPositiveListener(new ConnectionDialogListener(this));
        connectionDialog.setNegativeListener(new ConnectionDialogCancelListener(this));
        connectionDialog.show(getActivity().getSupportFragmentManager(), "connection-dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // cases 3 and 0 deliberately fall through to the next case
        switch (requestCode) {
            // A successful code 3 marks a restore pending, then deliberately continues into case 0
            // to update the switch and into case 2 for the toast.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    restorePending = true;
                }
            // Success means a passcode was set, so the switch turns on with the "turn off" title;
            // cancelling unchecks it. Execution then continues into case 2, which shows the toast
            // only on success.
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    passcodeSwitch.setTitle(R.string.passcode_turn_off);
                    passcodeSwitch.setChecked(true);
                } else {
                    passcodeSwitch.setChecked(false);
                }
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), getString(R.string.passcode_set), Toast.LENGTH_SHORT).show();
                }
                break;
            // Success means the passcode was removed, so the switch goes off and changing the
            // passcode is disabled; cancelling leaves the switch on.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    passcodeSwitch.setTitle(R.string.passcode_turn_on);
                    passcodeSwitch.setChecked(false);
                    changePasscodePref.setEnabled(false);
                } else {
                    passcodeSwitch.setChecked(true);
                }
                break;

            // SwitchPreference.setChecked persists the value, so checking the switch opposite to
            // the stored flag flips the stored setting as well. For example, stored false becomes
            // checked and stored true, which the onResume resync then reads back.
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    autoBackupDirty = true;
                    boolean backupEnabled = prefs.getBoolean("pref_key_auto_daily_backup_enabled", false);
                    autoBackupPref.setChecked(!backupEnabled);
                }
                break;

            // The result code is ignored here and the state is read back from the system: KitKat
            // and older check the accessibility service and start it when enabled, and newer
            // versions check notification-listener access.
            case NotificationAccessClickListener.REQUEST_NOTIFICATION_ACCESS:
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    if (Utils.isAccessibilityServiceEnabled(getActivity())) {
                        notificationAccessPref.setChecked(true);
                        Intent i = new Intent(getActivity(), SmsAccessibilityService.class);
                        getActivity().startService(i);
                    } else {
                        notificationAccessPref.setChecked(false);
                    }
                } else {
                    if (Utils.isNotificationListenerEnabled(getActivity())) {
                        notificationAccessPref.setChecked(true);
                    } else {
                        notificationAccessPref.setChecked(false);
                    }
                }
                break;

            // Confirming the passcode for a backup only marks the restore dialog as pending;
            // onResume shows it.
            case BackupStateClickListener.REQUEST_CONFIRM_PASSCODE_FOR_BACKUP:
                if (resultCode == Activity.RESULT_OK) {
                    restorePending = true;
                }
                break;

            // Same flip-and-persist handling as request code 6.
            case AutoBackupChangeListener.REQUEST_CONFIRM_PASSCODE_FOR_AUTO_BACKUP:
                if (resultCode == Activity.RESULT_OK) {
                    autoBackupDirty = true;
                    boolean backupEnabled = prefs.getBoolean("pref_key_auto_daily_backup_enabled", false);
                    autoBackupPref.setChecked(!backupEnabled);
                }
                break;

            default:
                break;
        }
        // Whatever the request code, the passcode switch and change-passcode entry are then
        // resynced from the lock's real state, overriding anything the cases above set.
        if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
            passcodeSwitch.setTitle(R.string.passcode_turn_off);
            passcodeSwitch.setChecked(true);
            changePasscodePref.setEnabled(true);
        } else {
            passcodeSwitch.setTitle(R.string.passcode_turn_on);
            passcodeSwitch.setChecked(false);
            changePasscodePref.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Writes the XML defaults into shared preferences before onCreate reads them; with
        // readAgain false this happens only the first time.
        PreferenceManager.setDefaultValues(getActivity(), R.xml.preferences, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        passcodeSwitch = (SwitchPreference) findPreference("turn_passcode_on_off");
        changePasscodePref = findPreference("change_passcode");
        setBudgetPref = findPreference("pref_key_set_budget");

        // general tab
        // Show unlinking preference only if a bank account link is set
        Preference unlinkPref = findPreference("pref_unlink_bank_account");
        PreferenceCategory generalCategory = (PreferenceCategory) findPreference("pref_key_general");
        // The unlink entry is removed unless an account link flag is stored, and it gets a click
        // listener only when it stays on screen.
        boolean bankAccountLinked = Utils.getBoolean(getActivity(), "SET_LINK_BANK_ACCOUNT", false);
        if (!bankAccountLinked) {
            generalCategory.removePreference(unlinkPref);
        } else {
            unlinkPref.setOnPreferenceClickListener(new UnlinkBankClickListener(this));
        }

        // Shown only when the Utils device check passes, and pre-checked from system state using
        // the same KitKat split as onActivityResult; otherwise it is removed from the general
        // category.
        notificationAccessPref = (SwitchPreference) findPreference("pref_enable_notification_access");
        notificationAccessPref.setOnPreferenceClickListener(new NotificationAccessClickListener(this));
        if (Utils.isXiaomi()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (Utils.isAccessibilityServiceEnabled(getActivity())) {
                    notificationAccessPref.setChecked(true);
                }
            } else if (Utils.isNotificationListenerEnabled(getActivity())) {
                notificationAccessPref.setChecked(true);
            }
        } else {
            generalCategory.removePreference(notificationAccessPref);
        }

        // General Tab Touch stuff
        if (!AppConfig.restrictedMode) {
            // These three reminder preferences get their labelled listeners only outside
            // restricted mode.
            Preference payAlarmPrefs = findPreference("pref_key_bill_reminders_alarm_due_today");
            Preference morningAlertPrefs = findPreference("pref_key_daily_report");
            Preference cashAlertPrefs = findPreference("pref_key_cash_txn_reminder");

            payAlarmPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings pay alarm", false));
            morningAlertPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings daily report", false));
            cashAlertPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings cash transactions reminder", false));
        }


        // Appearance Tab
        Preference showCashCardPrefs = findPreference("show_cash_card");
        Preference showBalancePrefs = findPreference("show_balance");
        Preference showIncomePrefs = findPreference("show_income");

        Preference protectBalCardPrefs = findPreference("protect_balance_income");
        Preference markAsTransferPrefs = findPreference("pref_key_general_transfer_amount");

        showCashCardPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings show cash income-wdl", false));
        showBalancePrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings Show Balance", true));
        showIncomePrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings show income", true));
        markAsTransferPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings Mark As Transfer", false));

        protectBalCardPrefs.setOnPreferenceChangeListener(newSettingChangeListener("Touch Settings protect balance", true));

        // For example a stored budget of 5000 gives "Monthly Budget set to " followed by 5000 in
        // the no-decimals currency format; 0 gives the generic prompt.
        monthlyBudget = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("pref_key_set_budget", 0);
        if (monthlyBudget > 0) {
            setBudgetPref.setSummary("Monthly Budget set to " + Utils.getCurrencyFormatNoDecimals().format(monthlyBudget));
        } else {
            setBudgetPref.setSummary("Set monthly budget for your personal expenses.");
        }

        AccountFilter accountFilter = AccountFilter.getInstance();
        // True when the filter selects no accounts and no groups, or includes personal accounts
        // but not business ones. Any other filter, such as one with both, is false.
        boolean showPersonalOnly = (accountFilter.getSelectedAccountIds().size() == 0 && accountFilter.getSelectedGroupIds().size() == 0)
                || ((accountFilter.includesPersonal() && !accountFilter.includesBusiness()));

        // Without a personal-only filter, a set budget's summary gains the suffix " for your
        // personal expenses".
        if (!showPersonalOnly && monthlyBudget > 0) {
            setBudgetPref.setSummary(setBudgetPref.getSummary() + " for your personal expenses");
        }


        setBudgetPref.setOnPreferenceClickListener(new SetBudgetClickListener(this));

        // In restricted mode autoBackupPref stays null, which is why onResume guards its use with
        // the same check.
        if (!AppConfig.restrictedMode) {
            Preference backupState = findPreference("backup_state");
            backupState.setOnPreferenceClickListener(backupStateListener);
            autoBackupPref = (SwitchPreference) findPreference("pref_key_auto_daily_backup_enabled");
            autoBackupPref.setOnPreferenceChangeListener(autoBackupListener);
        }

        //Security Tab
        PreferenceCategory passcodePreferenceRoot = (PreferenceCategory) findPreference("wp_passlock_pref_root");
        // Clearing the dependency keeps the change-passcode entry from being tied to the switch
        // that was just removed.
        if (AppConfig.restrictedMode) {
            passcodePreferenceRoot.removePreference(passcodeSwitch);
            changePasscodePref.setDependency(null);
        } else {
            // Only the "no passcode" branch disables the change-passcode entry; otherwise its
            // enabled state is left as the XML and dependency set it.
            boolean passcodeEnabled = PasscodeLockManager.getInstance().getAppLock().isPasscodeSet();
            if (passcodeEnabled) {
                passcodeSwitch.setTitle(R.string.passcode_turn_off);
                passcodeSwitch.setChecked(true);
            } else {
                passcodeSwitch.setTitle(R.string.passcode_turn_on);
                passcodeSwitch.setChecked(false);
                changePasscodePref.setEnabled(false);
            }
            passcodeSwitch.setOnPreferenceChangeListener(passcodeToggleListener);
        }

        changePasscodePref.setOnPreferenceClickListener(changePasscodeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops summary updates while the screen is not in the foreground;
        // onResume registers again.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //update status of the  auto backup setting.
        if (!AppConfig.restrictedMode) {
            // Re-reads the stored flag so the switch matches any change made by the flows above,
            // and clears the dirty mark.
            autoBackupPref.setChecked(prefs.getBoolean("pref_key_auto_daily_backup_enabled", false));
            autoBackupDirty = false;
        }

        // Update all summaries. Not very efficient (update summary on every resume)
        // but there's no way to figure out which one changed
        // so we update them all
        Preference preference = findPreference("pref_key_preferences");
        // The walk starts from the root key pref_key_preferences and covers every nested category.
        updateSummariesRecursively(preference);
        // Registered only after the bulk refresh, so onSharedPreferenceChanged handles just the
        // changes made after that.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // Taken at most once per pending restore, because the flag is cleared before the dialog is
        // shown.
        if (restorePending) {
            restorePending = false;
            if (backupDialog == null) {
                backupDialog = new BackupDialogFragment();
                Bundle args = new Bundle();
                backupDialog.setArguments(args);
            }
            backupDialog.show(getActivity().getSupportFragmentManager(), "backup-restore-dialog");
        }
    }

    /**
     * A key with no matching preference on this screen gives null, which fails every instanceof
     * check in updateSummary, so nothing happens.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        updateSummary(preference);
    }


}
