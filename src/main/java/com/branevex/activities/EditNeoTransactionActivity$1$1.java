/*
 * Neutral-button handler for the unequal-split warning dialog; pressing OK only dismisses the
 * dialog and changes no activity state.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class EditNeoTransactionActivity$1$1
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity$1 this$1;

  EditNeoTransactionActivity$1$1(EditNeoTransactionActivity$1 outer)
  {
    this.this$1 = outer;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
