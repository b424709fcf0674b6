package com.branevex.dialog;

import android.widget.CompoundButton;

/** Hiding both the income and the balance leaves nothing to protect. */
class IncomeSwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final ProtectBalanceDialogFragment fragment;

    IncomeSwitchListener(ProtectBalanceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked && !fragment.balanceSwitch.isChecked()) {
            fragment.securitySwitch.setChecked(false);
        }
    }
}
