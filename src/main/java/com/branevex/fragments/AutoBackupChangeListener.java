package com.branevex.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.branevex.activities.SettingsActivity;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLock;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

/**
 * The daily backup switch. Turning it off is stored at once. Turning it on needs the passcode that
 * protects the backups: a new one when none is set (request 6), else the one set (request 10003);
 * the fragment turns the switch on when that screen returns OK.
 */
final class AutoBackupChangeListener implements Preference.OnPreferenceChangeListener {

    static final int REQUEST_CONFIRM_PASSCODE_FOR_AUTO_BACKUP = 10003;

    private final SettingsFragment fragment;

    AutoBackupChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (!Boolean.TRUE.equals(newValue)) {
            return true;
        }
        Intent intent;
        int requestCode;
        if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
            intent = new Intent(fragment.getActivity(), CapturePasscodeActivity.class);
            intent.putExtra(PasscodeLock.EXTRA_UNLOCK, true);
            intent.putExtra("message", "Enter your PIN to turn on daily backup");
            requestCode = REQUEST_CONFIRM_PASSCODE_FOR_AUTO_BACKUP;
        } else {
            intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
            intent.putExtra("type", PasscodeManagePasswordActivity.ENABLE_PASSLOCK);
            intent.putExtra("message", "Set a PIN to protect your backups");
            requestCode = SettingsActivity.ENABLE_PASSLOCK_FOR_AUTO_BACKUP;
        }
        fragment.startActivityForResult(intent, requestCode);
        return false;
    }
}
