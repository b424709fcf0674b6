package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that only dismisses its dialog, skipping the call when given null so it
 * can run without one.
 */
class EditNeoTransactionActivity$23
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$23(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    if (dialog != null)
      dialog.dismiss();
  }
}
