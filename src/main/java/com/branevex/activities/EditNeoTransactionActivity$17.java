package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog, deletes the transaction through deleteTxn, and
 * then logs the Edit Txn Delete event.
 */
class EditNeoTransactionActivity$17
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$17(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteTxn();
    this.activity.logEvent("Edit Txn Delete");
  }
}
