/*
 * Dialog with three switches backed by default SharedPreferences keys: show_balance, show_income
 * and protect_balance_income. onCreateDialog reads the source argument and attaches Save and
 * Cancel listener objects that hold this fragment. onStart looks up the switches, sets them from
 * the stored values, and then attaches a change listener to each switch.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import com.branevex.whizlib.R;

public class ProtectBalanceDialogFragment extends DialogFragment {

    private static final String TAG = ProtectBalanceDialogFragment.class.getSimpleName();
    Switch balanceSwitch;
    Switch incomeSwitch;
    Switch securitySwitch;
    String source;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        source = getArguments().getString("source");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_protect_bank_balance, null);
        builder.setView(dialogView);
        builder.setPositiveButton("Save", new ProtectSaveListener(this));
        builder.setNegativeButton("Cancel", new ProtectCancelListener(this));
        return builder.create();

    }

    @Override
    public void onStart() {
        super.onStart();
        // The lookups follow super.onStart, which shows the dialog, so the inflated view is
        // attached and findViewById can reach it.
        balanceSwitch = (Switch) getDialog().findViewById(R.id.switch_show_balance);
        incomeSwitch = (Switch) getDialog().findViewById(R.id.switch_show_income);
        securitySwitch = (Switch) getDialog().findViewById(R.id.switch_enable_security);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // When a key is absent, balance defaults to shown, while income and security default to
        // off.
        balanceSwitch.setChecked(preferences.getBoolean ("show_balance", true));
        incomeSwitch.setChecked (preferences.getBoolean ("show_income", false));
        securitySwitch.setChecked (preferences.getBoolean ("protect_balance_income", false));
        // Listeners are attached only after setChecked, so setting the initial state does not fire
        // them.
        balanceSwitch.setOnCheckedChangeListener(new BalanceSwitchListener(this));
        incomeSwitch.setOnCheckedChangeListener(new IncomeSwitchListener(this));
        securitySwitch.setOnCheckedChangeListener(new SecuritySwitchListener(this));
    }
}
