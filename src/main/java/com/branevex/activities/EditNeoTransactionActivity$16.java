package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its dialog, leaving the activity and the transaction
 * being edited unchanged.
 */
class EditNeoTransactionActivity$16
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$16(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
