package com.branevex.activities;

import android.view.View;

/**
 * Opens the attachment at the path captured when the listener was made.
 */
class AddNeoTransactionActivity$20
  implements View.OnClickListener
{
  final AddNeoTransactionActivity this$0;
  final String val$path;

  AddNeoTransactionActivity$20(AddNeoTransactionActivity activity, String path)
  {
    this.this$0 = activity;
    this.val$path = path;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.openAttachment(this.val$path);
  }
}
