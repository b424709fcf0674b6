package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Closes the dialog, then starts the split flow.
 */
class AddNeoTransactionActivity$12
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$12(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.this$0.splitButtonClicked();
  }
}
