/*
 * Click handler bound to one attachment path at construction; a tap opens that attachment through
 * the activity's openAttachment.
 */
package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$20
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddNeoTransactionActivity$20(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.openAttachment(this.path);
  }
}
