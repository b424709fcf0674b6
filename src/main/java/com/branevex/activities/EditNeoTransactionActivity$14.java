package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog and then finishes the activity, closing the edit
 * screen without saving anything.
 */
class EditNeoTransactionActivity$14
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$14(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.finish();
  }
}
