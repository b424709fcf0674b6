/*
 * Dialog button handler that dismisses the dialog and then also closes the activity's top popup,
 * when that popup exists and is showing.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$23
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$23(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if ((this.activity.topPopUp != null) && (this.activity.topPopUp.isShowing()))
      this.activity.topPopUp.dismiss();
  }
}
