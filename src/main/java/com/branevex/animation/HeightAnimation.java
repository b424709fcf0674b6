/*
 * Changes a view's layout height over the animation's run, by up to heightDelta above startHeight.
 * When expanding, the height grows from startHeight to startHeight + heightDelta. Otherwise it
 * shrinks from that sum back to startHeight. Each frame writes the new height into the layout
 * params and requests a layout.
 */
package com.branevex.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class HeightAnimation extends Animation {
    private final int    heightDelta;
    private final View   view;
    private final boolean expanding;

    private  int startHeight;

    public HeightAnimation(View view, int heightDelta, boolean expanding , int startHeight) {
        this.view = view;
        this.heightDelta = heightDelta;
        this.expanding = expanding;
        this.startHeight = startHeight;
    }

    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
        final int newHeight;
        if(expanding){
            // For example, with startHeight 100 and heightDelta 50, time 0.5 gives 125. The cast
            // truncates any fraction.
            newHeight = (int) (startHeight + heightDelta * interpolatedTime);
        }else{
            // Using the same numbers, time 0 gives 150 and time 1 gives 100, so the view ends at
            // startHeight.
            newHeight = (int) (startHeight + heightDelta * (1 - interpolatedTime));
        }
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }


    @Override
    public final void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
     }

    @Override
    public final boolean willChangeBounds() {
        // Returns true because each frame resizes the view.
        return true;
    }
}
