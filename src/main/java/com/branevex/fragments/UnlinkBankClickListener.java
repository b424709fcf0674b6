package com.branevex.fragments;

import android.preference.Preference;

/**
 * "Unlink bank accounts": the list of linked bank accounts, each with its auto-link switch.
 */
final class UnlinkBankClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsFragment fragment;

    UnlinkBankClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.showUnlinkedAccountsDialog();
        return true;
    }
}
