package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$7 implements View.OnClickListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$7(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    /**
     * captureCameraImageFile runs before the picker opens. 101 is the result's request code.
     */
    public void onClick(View v) {
        this.this$0.captureCameraImageFile();
        this.this$0.pickImageAndDocuments(this.this$0, 101);
    }
}
