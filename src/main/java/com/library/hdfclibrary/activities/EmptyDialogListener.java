/*
 * Dialog button listener with an empty onClick, for buttons that need no action beyond the
 * dialog's own handling.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;

class EmptyDialogListener
        implements DialogInterface.OnClickListener {

    final LibraryMainActivity activity;

    EmptyDialogListener(LibraryMainActivity activity){
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
