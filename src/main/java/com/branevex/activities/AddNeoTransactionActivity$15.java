/*
 * Dialog button handler that dismisses the dialog and then calls the activity's createTxn with
 * false.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$15
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$15(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.createTxn(false);
  }
}
