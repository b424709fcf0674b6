/*
 * Click handler bound to one attachment path; a tap builds the activity's dialog for that path and
 * shows it at once.
 */
package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$21
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;
  final String path;

  AddNeoTransactionActivity$21(AddNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.createDialog(this.path).show();
  }
}
