/*
 * Adds a tutorial overlay step focused on the reimbursable row and then shows the tutorial. Width
 * and height arrive through the dimension callback, while the position is read from the view
 * itself.
 */
package com.branevex.activities;

import android.graphics.Color;
import android.graphics.Rect;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.DimensionCalculatedListener;
import com.branevex.tutorial.TutorialLayoutListener;
import com.branevex.tutorial.TutorialPosition;

class AddNeoTransactionActivity$26 implements DimensionCalculatedListener {
    final AddNeoTransactionActivity activity;

    AddNeoTransactionActivity$26(AddNeoTransactionActivity activity) {
        this.activity = activity;
    }

    /**
     * The overlay uses the width and height passed in, not ones measured here.
     */
    public void onDimensionCalculated(int width, int height, TutorialLayoutListener layoutListener) {
        int[] location = new int[2];
        this.activity.reimbursableLayout.getLocationOnScreen(location);
        // Screen x of the view plus half the supplied width; x = 20 and width = 300 give 170.
        float centerX = ((float)(location[0] + width / 2));
        float top = ((float)location[1]);
        int color = Color.parseColor("#D9000000");
        String message = "Track your official expenses\nthat are reimbursable\nby your company";
        TutorialPosition position = TutorialPosition.BOTTOM;
        CircleOverlayProperties overlay = new CircleOverlayProperties(centerX, 6.0F * this.activity.getResources().getDisplayMetrics().density + top, width, height, color, message, 50, position);
        Rect clipRect = new Rect();
        this.activity.reimbursableLayout.getGlobalVisibleRect(clipRect);
        // Same shrink as the category step, using the updated height. Top 200 and bottom 260
        // become 170 and then 230.
        clipRect.top -= clipRect.height() / 2;
        clipRect.bottom -= clipRect.height() / 3;
        overlay.focusRect = clipRect;
        this.activity.mCircleOverlayProperties.add(overlay);
        // The supplied layout listener is detached from this view's tree observer before the
        // tutorial is shown.
        this.activity.reimbursableLayout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);

        this.activity.showMeSomeTutorial();
    }
}
