/*
 * Builds the tutorial overlay circle for the split icon once its size is known. It reads the
 * icon's screen position and centres the circle horizontally on it, with a small density-scaled
 * downward offset. It then adds the circle to the activity's overlay list, removes the layout
 * listener so this runs once, and moves on to the category tutorial.
 */
package com.branevex.activities;

import android.graphics.Color;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.tutorial.TutorialPosition;

class AddNeoTransactionActivity$24
  implements DimensionCalculatedListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$24(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onDimensionCalculated(int width, int height, TutorialLayoutListener layoutListener)
  {
    int[] location = new int[2];
    this.activity.iconSplit.getLocationOnScreen(location);
    // For example, an icon at x=100 that is 48 px wide, on a density-2 screen, gives a centre x of
    // 124 and a y offset of 12 px.
    CircleOverlayProperties overlayProperties = new CircleOverlayProperties(location[0] + width / 2, location[1] + 6.0F * this.activity.getResources().getDisplayMetrics().density, width, height, Color.parseColor("#D9000000"), "Split transaction\nwith friends & family", 50, TutorialPosition.BELOW);
    this.activity.mCircleOverlayProperties.add(overlayProperties);
    this.activity.iconSplit.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
    this.activity.setTutorialForCategory();
  }
}
