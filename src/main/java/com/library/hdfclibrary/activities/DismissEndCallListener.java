/*
 * Closes the activity's end-call dialog without ending the call, leaving all call state as it is.
 */
package com.library.hdfclibrary.activities;

import android.view.View;

class DismissEndCallListener implements View.OnClickListener {

    final LibraryMainActivity activity;

    DismissEndCallListener(LibraryMainActivity activity){
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.alertDialog_endCall.dismiss();
    }
}
