package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dialog button handler bound to one attachment path: it dismisses the dialog and then removes
 * that attachment by calling deleteAttachment with the stored path.
 */
class EditNeoTransactionActivity$28
  implements DialogInterface.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditNeoTransactionActivity$28(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteAttachment(this.path);
  }
}
