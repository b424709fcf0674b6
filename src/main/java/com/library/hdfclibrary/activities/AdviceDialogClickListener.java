/*
 * Button handler for an advice dialog that closes the dialog it was given and may reset the
 * activity's static advice counter.
 */
package com.library.hdfclibrary.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;

class AdviceDialogClickListener implements DialogInterface.OnClickListener {

    private final AlertDialog dialog;
    final LibraryMainActivity activity;

    AdviceDialogClickListener(LibraryMainActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        // Only the value 5 is reset to 0; any other count is left as it is.
        if (LibraryMainActivity.advice == 5) {
            LibraryMainActivity.advice = 0;
        }

    }
}
