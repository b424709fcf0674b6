package com.branevex.activities;

import android.content.DialogInterface;

/**
 * Dismisses first, then deletes the attachment at the path captured for this dialog.
 */
class AddNeoTransactionActivity$22
  implements DialogInterface.OnClickListener
{
  final AddNeoTransactionActivity this$0;
  final String val$path;

  AddNeoTransactionActivity$22(AddNeoTransactionActivity activity, String path)
  {
    this.this$0 = activity;
    this.val$path = path;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.this$0.deleteAttachment(this.val$path);
  }
}
