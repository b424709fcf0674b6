package com.branevex.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;

/**
 * A settings switch or value that is stored as it changes. The change is logged under the
 * listener's label with the new value; for the home screen's balance and income cards
 * (linkNeeded) the event also tells whether a bank account is linked, which those cards show.
 */
final class TouchSettingsChangeListener implements Preference.OnPreferenceChangeListener {

    private final SettingsFragment fragment;
    private final boolean linkNeeded;
    private final String label;

    TouchSettingsChangeListener(SettingsFragment fragment, boolean linkNeeded, String label) {
        this.fragment = fragment;
        this.linkNeeded = linkNeeded;
        this.label = label;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (fragment.getActivity() instanceof BaseActivity) {
            Bundle params = new Bundle();
            params.putString("Value", String.valueOf(newValue));
            if (linkNeeded) {
                params.putBoolean("Bank Linked", Utils.getBoolean(fragment.getActivity(), "SET_LINK_BANK_ACCOUNT", false));
            }
            ((BaseActivity) fragment.getActivity()).logEvent(label, params);
        }
        return true;
    }
}
