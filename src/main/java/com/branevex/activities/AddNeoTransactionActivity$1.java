/*
 * Watches the amount field and passes each parsed amount to the split fragment, but only when that
 * fragment exists. Every character other than a digit or a dot is stripped before parsing, so
 * "1,250.50" becomes 1250.50. If the fragment throws on the new amount, a warning dialog is shown
 * once per activity, guarded by the activity's warning flag.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

class AddNeoTransactionActivity$1 implements TextWatcher {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$1(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        if (this.activity.splitNewGroupFragment != null) {
            try {
                // An empty field, or one holding two dots such as "1.2.3", throws
                // NumberFormatException here; the outer catch only logs it, so the split amount
                // stays as it was.
                double amount = Double.parseDouble(text.toString().replaceAll("[^0-9\\.]+", ""));
                try {
                    this.activity.splitNewGroupFragment.setSplitAmount(amount);
                } catch (RuntimeException e) {
                    // Warn only once when the split fragment rejects the new amount
                    if (!this.activity.splitAmountChangedWarningIssued) {
                        new AlertDialog.Builder(this.activity)
                                .setTitle("Warning")
                                .setMessage("Since the split is unequal you need to adjust the expense split before you save this transaction.")
                                .setNeutralButton("OK", new AddNeoTransactionActivity$1$1(this)).show();
                        this.activity.splitAmountChangedWarningIssued = true;
                    }
                }
            } catch (NumberFormatException e) {
                Log.e("WhizLib", "", e);
            }
        }
    }
}
