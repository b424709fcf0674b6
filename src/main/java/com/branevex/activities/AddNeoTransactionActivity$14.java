/*
 * Dialog button handler that dismisses the dialog, clears the activity's createInitiated flag and
 * closes the activity.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$14
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$14(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    // The flag is reset so that the activity does not finish while still marked as creating.
    this.activity.createInitiated = false;
    this.activity.finish();
  }
}
