package com.branevex.activities;

import android.view.View;

/**
 * Shows the dialog createDialog builds for the captured attachment path.
 */
class AddNeoTransactionActivity$21
  implements View.OnClickListener
{
  final AddNeoTransactionActivity this$0;
  final String val$path;

  AddNeoTransactionActivity$21(AddNeoTransactionActivity activity, String path)
  {
    this.this$0 = activity;
    this.val$path = path;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.createDialog(this.val$path).show();
  }
}
