/*
 * A click calls captureCameraImageFile first and then opens the image and document picker with
 * request code 101.
 */
package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$7 implements View.OnClickListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$7(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.captureCameraImageFile();
        this.activity.pickImageAndDocuments(this.activity, 101);
    }
}
