/*
 * Cancel handler for adding a transaction. It dismisses the dialog when one is given, logs an "Add
 * Txn Canceled" event, and then closes the activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$16
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$16(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Because of the null check, a null dialog still leads to the log and the finish.
    if (dialog != null)
      dialog.dismiss();
    this.activity.logEvent("Add Txn Canceled");
    this.activity.finish();
  }
}
