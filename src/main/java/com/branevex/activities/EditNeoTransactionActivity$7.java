/*
 * Stops the parent from intercepting touches from press through release, and returns false on
 * every path so the view's own handling still runs.
 */
package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;

class EditNeoTransactionActivity$7
  implements View.OnTouchListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$7(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // keep the parent from intercepting touches while the view is pressed or dragged
    switch (event.getAction())
    {
    default:
      return false;
    // 0, 2 and 1 are MotionEvent down, move and up. Any other action, such as cancel, leaves the
    // last request in place.
    case 0:
    case 2:
      view.getParent().requestDisallowInterceptTouchEvent(true);
      return false;
    case 1:
    }
    view.getParent().requestDisallowInterceptTouchEvent(false);
    return false;
  }
}
