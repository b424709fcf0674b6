package com.branevex.dialog;

import android.widget.CompoundButton;

/** Hiding both the balance and the income leaves nothing to protect. */
class BalanceSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final ProtectBalanceDialogFragment fragment;

    BalanceSwitchListener(ProtectBalanceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked && !fragment.incomeSwitch.isChecked()) {
            fragment.securitySwitch.setChecked(false);
        }
    }
}
