/*
 * Dialog button handler that only dismisses the dialog, leaving the activity and its state
 * untouched; a null dialog is ignored.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$17
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$17(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
  }
}
