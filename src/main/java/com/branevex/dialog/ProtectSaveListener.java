package com.branevex.dialog;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

/**
 * Save of the protect-balance dialog: the three switches are stored (show_balance, show_income,
 * protect_balance_income) and the home screen reloads with them.
 */
class ProtectSaveListener implements DialogInterface.OnClickListener {

    private final ProtectBalanceDialogFragment fragment;

    ProtectSaveListener(ProtectBalanceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.getActivity() == null || fragment.balanceSwitch == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                .putBoolean("show_balance", fragment.balanceSwitch.isChecked())
                .putBoolean("show_income", fragment.incomeSwitch.isChecked())
                .putBoolean("protect_balance_income", fragment.securitySwitch.isChecked())
                .commit();
        if (fragment.getActivity() instanceof com.branevex.activities.BaseActivity) {
            ((com.branevex.activities.BaseActivity) fragment.getActivity()).initializeDataAsync();
        }
        dialog.dismiss();
    }
}
