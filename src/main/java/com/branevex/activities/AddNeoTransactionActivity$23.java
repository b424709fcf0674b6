package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Also closes the top popup, but only while it exists and is showing.
 */
class AddNeoTransactionActivity$23
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$23(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if ((this.this$0.topPopUp != null) && (this.this$0.topPopUp.isShowing()))
      this.this$0.topPopUp.dismiss();
  }
}
