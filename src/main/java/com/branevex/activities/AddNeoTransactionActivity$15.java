package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Closes the dialog, then calls createTxn(false).
 */
class AddNeoTransactionActivity$15
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$15(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.this$0.createTxn(false);
  }
}
