/*
 * Tapping the spend-type row flips its switch. setChecked fires the switch's change listener just
 * as a direct toggle would.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

class AddNeoTransactionActivity$5 implements View.OnClickListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$5(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Switch spendTypeSwitch = this.activity.spendTypeSwitch;
        boolean checked = !this.activity.spendTypeSwitch.isChecked() ? true : false;
        spendTypeSwitch.setChecked(checked);
    }
}
