package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses the dialog and then opens the split flow through the
 * activity's splitButtonClicked method.
 */
class EditNeoTransactionActivity$21
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$21(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.splitButtonClicked();
  }
}
