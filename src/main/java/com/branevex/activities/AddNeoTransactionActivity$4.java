package com.branevex.activities;

import android.widget.CompoundButton;

import com.branevex.whizlib.R;

class AddNeoTransactionActivity$4 implements CompoundButton.OnCheckedChangeListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$4(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    /**
     * Reimbursable and split exclude each other. Checking reimbursable disables split and greys
     * its icon, and unchecking restores both. The flag and the icon must change together.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            this.this$0.splitButtonEnabled = false;
            this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_disabled));
        }
        else {
            this.this$0.splitButtonEnabled = true;
            this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_active));
        }
    }
}
