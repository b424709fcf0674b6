/*
 * Ties the split control to a switch state. Checked turns splitting off and shows the disabled
 * icon; unchecked turns it back on with the active icon. splitButtonEnabled is shared activity
 * state that the account handler also reads.
 */
package com.branevex.activities;

import android.widget.CompoundButton;

import com.branevex.whizlib.R;

class AddNeoTransactionActivity$4 implements CompoundButton.OnCheckedChangeListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$4(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            // Both the flag and the icon are always set together, so they cannot drift apart.
            this.activity.splitButtonEnabled = false;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
        }
        else {
            this.activity.splitButtonEnabled = true;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_active));
        }
    }
}
