/*
 * Stops the parent from taking over the gesture while the finger is down or moving on this view,
 * so the view keeps its own scrolling. Lifting the finger gives control back. It returns false, so
 * the view still does its normal touch handling.
 */
package com.branevex.activities;

import android.view.MotionEvent;
import android.view.View;

class AddNeoTransactionActivity$6 implements View.OnTouchListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$6(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        switch(event.getAction()) {
            // 0 is MotionEvent.ACTION_DOWN and 2 is ACTION_MOVE.
            case 0: 
            case 2: {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            // 1 is ACTION_UP; any other action leaves the parent's setting as it is.
            case 1: {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }

        return handled;
    }
}
