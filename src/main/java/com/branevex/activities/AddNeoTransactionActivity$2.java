/*
 * Handles taps on the split button, and does nothing while split is disabled. Once the stored
 * SHOW_SPLIT_INTRO preference is false, a tap goes straight to splitButtonClicked. Before that, an
 * intro dialog is shown whose OK button and cancel both lead to the same call.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

import com.branevex.Utils;
import com.branevex.whizlib.R;

class AddNeoTransactionActivity$2 implements View.OnClickListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$2(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (this.activity.splitButtonEnabled)
            if (!Utils.getBoolean(this.activity.context, "SHOW_SPLIT_INTRO", true)) {
                this.activity.splitButtonClicked();
            } else {
                // Show the split intro dialog only once
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
                View introView = this.activity.getLayoutInflater().inflate(R.layout.dialog_split_intro, null);
                builder.setView(introView);
                // The dialog cannot be cancelled, so the OK button in the inflated view is the
                // normal way out.
                builder.setCancelable(false);
                builder.setOnCancelListener(new AddNeoTransactionActivity$2$1(this));
                AlertDialog alertDialog = builder.create();
                introView.findViewById(R.id.dialog_ok).setOnClickListener(new AddNeoTransactionActivity$2$2(this, alertDialog));
                alertDialog.show();
                // The preference is cleared as soon as the dialog shows, not when OK is pressed,
                // so the intro appears at most once.
                Utils.putBoolean(this.activity.context, "SHOW_SPLIT_INTRO", false);
            }
    }
}
