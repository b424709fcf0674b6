package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Confirms leaving the screen: dismisses the dialog when one is given, logs Edit Txn Canceled, and
 * finishes the activity, so a null dialog is accepted.
 */
class EditNeoTransactionActivity$22
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$22(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
    this.activity.logEvent("Edit Txn Canceled");
    this.activity.finish();
  }
}
