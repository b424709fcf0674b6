/*
 * Runnable that calls fullScroll on the activity's scroll view, using the direction constant 130.
 */
package com.branevex.activities;

class AddNeoTransactionActivity$19
  implements Runnable
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$19(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void run()
  {
    this.activity.scroll.fullScroll(130);
  }
}
