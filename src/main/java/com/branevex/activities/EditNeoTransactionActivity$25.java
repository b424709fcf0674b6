package com.branevex.activities;

/**
 * Scrolls the activity's scroll view to its end; 130 is View.FOCUS_DOWN.
 */
class EditNeoTransactionActivity$25
  implements Runnable
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$25(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void run()
  {
    this.activity.scroll.fullScroll(130);
  }
}
