/*
 * Dialog button handler bound to one attachment path. It dismisses the dialog and then asks the
 * activity to delete that attachment.
 */
package com.branevex.activities;

import android.content.DialogInterface;

class AddNeoTransactionActivity$22
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddNeoTransactionActivity$22(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.deleteAttachment(this.path);
  }
}
