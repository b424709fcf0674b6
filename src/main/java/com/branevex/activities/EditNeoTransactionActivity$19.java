package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dismisses the dialog and deletes the transaction through deleteTxn; unlike
 * EditNeoTransactionActivity$17 it logs no event.
 */
class EditNeoTransactionActivity$19
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$19(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteTxn();
  }
}
