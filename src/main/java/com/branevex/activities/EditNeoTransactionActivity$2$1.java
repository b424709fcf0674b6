package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Runs the activity's split flow when the split intro dialog is cancelled, the same action its OK
 * view takes.
 */
class EditNeoTransactionActivity$2$1
  implements DialogInterface.OnCancelListener
{
  final EditNeoTransactionActivity$2 this$1;

  EditNeoTransactionActivity$2$1(EditNeoTransactionActivity$2 outer)
  {
    this.this$1 = outer;
  }

  public void onCancel(DialogInterface dialog)
  {
    this.this$1.activity.splitButtonClicked();
  }
}
