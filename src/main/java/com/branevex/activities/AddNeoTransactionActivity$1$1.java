/*
 * Dismisses the amount-change warning dialog when its OK button is pressed and does nothing else;
 * it keeps a reference to the text watcher that built it.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$1$1 implements DialogInterface.OnClickListener {
    final AddNeoTransactionActivity$1 this$1;

    AddNeoTransactionActivity$1$1(AddNeoTransactionActivity$1 textWatcher) {
        this$1 = textWatcher;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
