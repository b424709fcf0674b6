package com.branevex.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.branevex.activities.SettingsActivity;
import com.branevex.passcodelock.CapturePasscodeActivity;
import com.branevex.passcodelock.PasscodeLock;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

/**
 * "Backup": a backup is protected by the passcode, so without one the user sets it first (request
 * 3), with one the user enters it (request 10002). Either result, when OK, makes the fragment show
 * the backup dialog as it resumes. Offline, the connection dialog shows instead.
 */
final class BackupStateClickListener implements Preference.OnPreferenceClickListener {

    static final int REQUEST_CONFIRM_PASSCODE_FOR_BACKUP = 10002;

    private final SettingsFragment fragment;

    BackupStateClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (!fragment.isNetworkConnected()) {
            fragment.showConnectionDialog();
            return true;
        }
        Intent intent;
        int requestCode;
        if (PasscodeLockManager.getInstance().getAppLock().isPasscodeSet()) {
            intent = new Intent(fragment.getActivity(), CapturePasscodeActivity.class);
            intent.putExtra(PasscodeLock.EXTRA_UNLOCK, true);
            intent.putExtra("message", "Enter your PIN to back up your data");
            requestCode = REQUEST_CONFIRM_PASSCODE_FOR_BACKUP;
        } else {
            intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
            intent.putExtra("type", PasscodeManagePasswordActivity.ENABLE_PASSLOCK);
            intent.putExtra("message", "Set a PIN to protect your backup");
            requestCode = SettingsActivity.ENABLE_PASSLOCK_FOR_BACKUP;
        }
        fragment.startActivityForResult(intent, requestCode);
        return true;
    }
}
