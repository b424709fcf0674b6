/*
 * Cancel listener for the split intro dialog. It still goes on into the split flow, so cancelling
 * behaves like pressing OK.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$2$1 implements DialogInterface.OnCancelListener {
    final AddNeoTransactionActivity$2 this$1;

    AddNeoTransactionActivity$2$1(AddNeoTransactionActivity$2 clickListener) {
        this$1 = clickListener;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.this$1.activity.splitButtonClicked();
    }
}
