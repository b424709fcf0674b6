package com.branevex.activities;

import android.view.View;

/**
 * Click handler bound to one attachment path when created, so each attachment view opens its own
 * file through openAttachment.
 */
class EditNeoTransactionActivity$26
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditNeoTransactionActivity$26(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.openAttachment(this.path);
  }
}
