/*
 * Dialog button handler that closes the dialog and then starts the split flow through the
 * activity's splitButtonClicked.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$12
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$12(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.splitButtonClicked();
  }
}
