package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Closes the dialog and the activity.
 */
class AddNeoTransactionActivity$14
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$14(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // Cleared so the creation is no longer marked as started.
    this.this$0.createInitiated = false;
    this.this$0.finish();
  }
}
