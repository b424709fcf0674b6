package com.branevex.fragments;

import android.content.Intent;
import android.preference.Preference;

import com.branevex.activities.SettingsActivity;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;

/**
 * The passcode switch of the settings: turning it on asks for a new passcode, turning it off asks
 * for the current one. The switch keeps its state until the passcode screen returns; the
 * fragment's onActivityResult then sets it.
 */
final class PasscodeToggleChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsFragment fragment;

    PasscodeToggleChangeListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int type = Boolean.TRUE.equals(newValue) ? SettingsActivity.ENABLE_PASSLOCK : SettingsActivity.DISABLE_PASSLOCK;
        Intent intent = new Intent(fragment.getActivity(), PasscodeManagePasswordActivity.class);
        intent.putExtra("type", type);
        fragment.startActivityForResult(intent, type);
        return false;
    }
}
