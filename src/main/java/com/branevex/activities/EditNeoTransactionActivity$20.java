package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that deletes the transaction through deleteTxn without dismissing the
 * dialog itself, unlike the other delete handlers here.
 */
class EditNeoTransactionActivity$20
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$20(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.activity.deleteTxn();
  }
}
