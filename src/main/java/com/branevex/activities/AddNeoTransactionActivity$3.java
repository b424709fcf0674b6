/*
 * Tapping the reimbursable row flips its switch. setChecked notifies the switch's checked-change
 * listener, as a direct toggle would.
 */
package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

class AddNeoTransactionActivity$3 implements View.OnClickListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$3(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Switch reimbursableSwitch = this.activity.reimbursableSwitch;
        boolean checked = !this.activity.reimbursableSwitch.isChecked() ? true : false;
        reimbursableSwitch.setChecked(checked);
    }
}
