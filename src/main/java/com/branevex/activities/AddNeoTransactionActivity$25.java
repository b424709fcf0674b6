/*
 * Builds one tutorial overlay step focused on the category selector and starts the tutorial. It
 * runs as a pre-draw listener because the view's size and screen position are only meaningful once
 * layout is done. It removes itself after the first call, so the step is added a single time.
 */
package com.branevex.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.TutorialPosition;

class AddNeoTransactionActivity$25 implements ViewTreeObserver.OnPreDrawListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$25(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    public boolean onPreDraw() {
        int width = this.activity.selectCategoryLayout.getWidth();
        int height = this.activity.selectCategoryLayout.getHeight();
        int[] location = new int[2];
        this.activity.selectCategoryLayout.getLocationOnScreen(location);
        // Horizontal centre of the view in screen pixels; for example, x = 40 and width = 200 give
        // 140.
        float centerX = ((float)(location[0] + width / 2));
        float top = ((float)location[1]);
        int color = Color.parseColor("#D9000000");
        String message = "Mark your transaction\nwith relevant category";
        TutorialPosition position = TutorialPosition.BOTTOM;
        // The anchor's y is the view's top pushed down by 6 dp in pixels, so a density of 2 adds
        // 12 px.
        CircleOverlayProperties overlay = new CircleOverlayProperties(centerX, 6.0F * this.activity.getResources().getDisplayMetrics().density + top, width, height, color, message, 50, position);
        Rect clipRect = new Rect();
        this.activity.selectCategoryLayout.getGlobalVisibleRect(clipRect);
        // The second step reads the height already changed by the first. For a visible rect of top
        // 100 and bottom 160, top becomes 70 (height is now 90), then bottom becomes 160 - 30 =
        // 130.
        clipRect.top -= clipRect.height() / 2;
        clipRect.bottom -= clipRect.height() / 3;
        overlay.focusRect = clipRect;
        // Appended to the shared overlay list before showMeSomeTutorial runs, so this step is
        // included.
        this.activity.mCircleOverlayProperties.add(overlay);
        this.activity.showMeSomeTutorial();
        // Detaching here keeps later frames from adding a duplicate step; returning true lets the
        // current frame draw.
        this.activity.selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
