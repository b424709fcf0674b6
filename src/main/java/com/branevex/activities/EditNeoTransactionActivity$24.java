package com.branevex.activities;

import android.view.View;

/**
 * Click handler that passes the clicked view to the activity's showPopupWindow to open its popup.
 */
class EditNeoTransactionActivity$24
  implements View.OnClickListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$24(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
