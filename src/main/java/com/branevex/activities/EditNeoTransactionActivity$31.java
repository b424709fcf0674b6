/*
 * On the first pre-draw pass of the category selector, builds a tutorial overlay entry with a
 * reshaped focus rectangle and appends it to the activity's overlay list. It then starts the
 * tutorial and unregisters itself.
 */
package com.branevex.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.TutorialPosition;

class EditNeoTransactionActivity$31
  implements ViewTreeObserver.OnPreDrawListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$31(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public boolean onPreDraw()
  {
    int width = this.activity.selectCategoryLayout.getWidth();
    int height = this.activity.selectCategoryLayout.getHeight();
    int[] location = new int[2];
    this.activity.selectCategoryLayout.getLocationOnScreen(location);
    float centerX = location[0] + width / 2;
    float top = location[1];
    float offset = 6.0F * this.activity.getResources().getDisplayMetrics().density;
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(centerX, offset + top, width, height, Color.parseColor("#D9000000"), "Mark your transaction\nwith relevant category", 50, TutorialPosition.BELOW);
    Rect visibleRect = new Rect();
    this.activity.selectCategoryLayout.getGlobalVisibleRect(visibleRect);
    // height() is read again after top moves: a rect from 400 to 500 becomes 350 to 450, because
    // the second step sees height 150 and subtracts 50.
    visibleRect.top -= visibleRect.height() / 2;
    visibleRect.bottom -= visibleRect.height() / 3;
    overlayProperties.focusRect = visibleRect;
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.showMeSomeTutorial();
    // Removing the listener means the entry is added only once, and returning true lets the frame
    // draw.
    this.activity.selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
    return true;
  }
}
