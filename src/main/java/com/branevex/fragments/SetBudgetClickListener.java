package com.branevex.fragments;

import android.os.Bundle;
import android.preference.Preference;

import com.branevex.Utils;
import com.branevex.dialog.SetBudgetDialogFragment;

/**
 * "Monthly budget": the set-budget dialog, opened from the settings. The budget it stores is shown
 * in the row's summary at once, as the settings show it when they open.
 */
final class SetBudgetClickListener implements Preference.OnPreferenceClickListener {

    private final SettingsFragment fragment;

    SetBudgetClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "Settings");
        SetBudgetDialogFragment dialog = new SetBudgetDialogFragment();
        dialog.setArguments(bundle);
        dialog.setOnBudgetSetListener(new SetBudgetDialogFragment.OnBudgetSetListener() {
            @Override
            public void onBudgetSet(int budget) {
                fragment.pendingBudget = budget;
                if (budget > 0) {
                    fragment.setBudgetPref.setSummary("Monthly Budget set to " + Utils.getCurrencyFormatNoDecimals().format(budget));
                } else {
                    fragment.setBudgetPref.setSummary("Set monthly budget for your personal expenses.");
                }
            }
        });
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "set-budget-dialog");
        return true;
    }
}
