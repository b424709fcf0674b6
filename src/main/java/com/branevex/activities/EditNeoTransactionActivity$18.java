package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dismisses its dialog and does nothing else, so the button backs out without touching the
 * activity or its transaction.
 */
class EditNeoTransactionActivity$18
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$18(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
