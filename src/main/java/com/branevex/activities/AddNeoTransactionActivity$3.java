package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

class AddNeoTransactionActivity$3 implements View.OnClickListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$3(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Tapping the row flips the switch. Its own change listener then fires.
     */
    public void onClick(View v) {
        Switch reimbursableSwitch = this.this$0.reimbursableSwitch;
        boolean checked = !this.this$0.reimbursableSwitch.isChecked() ? true : false;
        reimbursableSwitch.setChecked(checked);
    }
}
