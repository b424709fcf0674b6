package com.branevex.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.branevex.activities.SettingsActivity;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

/**
 * "Change passcode": the current passcode, then the new one twice.
 */
final class ChangePasscodeClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsFragment fragment;

    ChangePasscodeClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
        intent.putExtra("type", SettingsActivity.CHANGE_PASSWORD);
        fragment.startActivityForResult(intent, SettingsActivity.CHANGE_PASSWORD);
        return true;
    }
}
