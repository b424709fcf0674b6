package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler that dismisses its dialog and also closes the activity's top popup when it
 * exists and is showing, so both disappear together.
 */
class EditNeoTransactionActivity$29
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$29(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if ((this.activity.topPopUp != null) && (this.activity.topPopUp.isShowing()))
      this.activity.topPopUp.dismiss();
  }
}
