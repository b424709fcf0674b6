/*
 * OK button handler inside the split intro dialog's custom layout. It closes the dialog it was
 * given and then starts the split flow through the activity. The dialog is passed in because the
 * button lives in the inflated view rather than among the dialog's own buttons.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.view.View;

class AddNeoTransactionActivity$2$2 implements View.OnClickListener {
    final AddNeoTransactionActivity$2 this$1;
    final AlertDialog alertDialog;

    AddNeoTransactionActivity$2$2(AddNeoTransactionActivity$2 clickListener, AlertDialog alertDialog) {
        this$1 = clickListener;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        this.alertDialog.dismiss();
        this.this$1.activity.splitButtonClicked();
    }
}
