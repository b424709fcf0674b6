/*
 * Click handler that passes the clicked view to the activity's showPopupWindow.
 */
package com.branevex.activities;

import android.view.View;

class AddNeoTransactionActivity$18
  implements View.OnClickListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$18(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.activity.showPopupWindow(view);
  }
}
