package com.branevex.dialog;

import android.widget.CompoundButton;

/** Protection masks the balance: switching it on shows the balance card. */
class SecuritySwitchListener implements CompoundButton.OnCheckedChangeListener {

    private final ProtectBalanceDialogFragment fragment;

    SecuritySwitchListener(ProtectBalanceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked && !fragment.balanceSwitch.isChecked() && !fragment.incomeSwitch.isChecked()) {
            fragment.balanceSwitch.setChecked(true);
        }
    }
}
