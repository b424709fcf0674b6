package com.branevex.activities;

/**
 * Runnable that scrolls the whole scroll view to one end.
 */
class AddNeoTransactionActivity$19
  implements Runnable
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$19(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  @Override
  public void run()
  {
    this.this$0.scroll.fullScroll(130);
  }
}
