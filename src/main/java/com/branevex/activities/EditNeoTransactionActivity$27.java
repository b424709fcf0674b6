package com.branevex.activities;

import android.view.View;

/**
 * Click handler holding one attachment path; on click it builds the activity's dialog for that
 * path with createDialog and shows it.
 */
class EditNeoTransactionActivity$27
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;
  final String path;

  EditNeoTransactionActivity$27(EditNeoTransactionActivity activity, String path)
  {
    this.activity = activity;
    this.path = path;
  }

  public void onClick(View view)
  {
    this.activity.createDialog(this.path).show();
  }
}
