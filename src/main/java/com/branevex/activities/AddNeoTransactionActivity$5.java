package com.branevex.activities;

import android.view.View;
import android.widget.Switch;

class AddNeoTransactionActivity$5 implements View.OnClickListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$5(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Tapping the row flips the spend-type switch, so the whole row acts as the toggle.
     */
    public void onClick(View v) {
        Switch spendTypeSwitch = this.this$0.spendTypeSwitch;
        boolean checked = !this.this$0.spendTypeSwitch.isChecked() ? true : false;
        spendTypeSwitch.setChecked(checked);
    }
}
