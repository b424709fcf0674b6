package com.branevex.activities;

import android.view.View;

/**
 * Opens the popup anchored to the view that was clicked.
 */
class AddNeoTransactionActivity$18
  implements View.OnClickListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$18(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void onClick(View view)
  {
    this.this$0.showPopupWindow(view);
  }
}
