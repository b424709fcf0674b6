package com.branevex.activities;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.ViewTreeObserver;

import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.TutorialPosition;

/**
 * Queues the category-selector tutorial overlay once the layout has real size and screen position.
 */
class AddNeoTransactionActivity$25 implements ViewTreeObserver.OnPreDrawListener {
    final AddNeoTransactionActivity this$0;

    AddNeoTransactionActivity$25(AddNeoTransactionActivity activity) {
        this.this$0 = activity;
    }

    public boolean onPreDraw() {
        int width = this.this$0.selectCategoryLayout.getWidth();
        int height = this.this$0.selectCategoryLayout.getHeight();
        int[] location = new int[2];
        this.this$0.selectCategoryLayout.getLocationOnScreen(location);
        float centerX = ((float)(location[0] + width / 2));
        float top = ((float)location[1]);
        int color = Color.parseColor("#D9000000");
        String message = "Mark your transaction\nwith relevant category";
        TutorialPosition position = TutorialPosition.BOTTOM;
        // The circle's y is the view's top pushed down 6 dp. At density 2.0 that is top + 12 px.
        CircleOverlayProperties overlay = new CircleOverlayProperties(centerX, 6.0F * this.this$0.getResources().getDisplayMetrics().density + top, width, height, color, message, 50, position);
        Rect clipRect = new Rect();
        this.this$0.selectCategoryLayout.getGlobalVisibleRect(clipRect);
        // Raises the top by half the height, then the bottom by a third of the new height.
        // Example: 0..120 becomes -60..60.
        clipRect.top -= clipRect.height() / 2;
        clipRect.bottom -= clipRect.height() / 3;
        overlay.focusRect = clipRect;
        this.this$0.mCircleOverlayProperties.add(overlay);
        this.this$0.showMeSomeTutorial();
        // Removing itself makes this run once, so only one overlay is added. Returning true lets
        // the frame draw.
        this.this$0.selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
        return true;
    }
}
