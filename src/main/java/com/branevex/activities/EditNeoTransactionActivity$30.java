/*
 * Once the split icon's size is known, records a tutorial overlay entry centred horizontally on
 * that icon and appends it to the activity's shared overlay list. It then removes the given layout
 * listener from the icon's view tree observer and moves the tutorial on to the category step.
 */
package com.branevex.activities;

import android.graphics.Color;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.tutorial.TutorialPosition;

class EditNeoTransactionActivity$30
  implements DimensionCalculatedListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$30(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDimensionCalculated(int width, int height, TutorialLayoutListener layoutListener)
  {
    int[] location = new int[2];
    this.activity.iconSplit.getLocationOnScreen(location);
    // width / 2 is integer division, so an icon at x 100 with width 51 gives a centre of 125.
    float centerX = location[0] + width / 2;
    float top = location[1];
    float offset = 6.0F * this.activity.getResources().getDisplayMetrics().density;
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(centerX, offset + top, width, height, Color.parseColor("#D9000000"), "Split transaction\nwith friends & family", 50, TutorialPosition.BELOW);
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.iconSplit.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    this.activity.setTutorialForCategory();
  }
}
