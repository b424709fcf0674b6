package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog and then saves the transaction by calling the
 * activity's saveTxn with false.
 */
class EditNeoTransactionActivity$15
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$15(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.saveTxn(false);
  }
}
