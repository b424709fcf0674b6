package com.branevex.views;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title: CustomNestedScrollView<p>
 * Description: Custom scroll view to support more NestedScrollView functionalities <p>
 */
public class CustomNestedScrollView extends NestedScrollView {

    private boolean atBottom = false; // at bottom?
    private int bottomThreshold = 5; // bottom counts as reached when the remaining scroll is within this value
    private int lastScrollY = 0;
    private BottomReachedListener bottomListener = null;
    private ScrollStateListener scrollStateListener = null;
    private ScrollListener scrollListener = null;

    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets a listener when it reaches the bottom
     */
    public final void setBottomListener(BottomReachedListener listener) {
        this.bottomListener = listener;
    }

    /**
     * Resets the bottom threshold to zero
     */
    public final void resetBottomThreshold(int diff) {
        // The argument is ignored. With a threshold of 0, the bottom counts as reached only when
        // no scroll remains.
        this.bottomThreshold = 0;
    }

    /**
     * Listening to overscroll events to send callback on bottom reached
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // Requires at least one child; the last child is treated as the content.
        View lastChild = this.getChildAt(this.getChildCount() - 1);

        // Pixels of content still below the visible area. Example: child top 0, bottom 2000, view
        // height 800, scrollY 1195 gives 5, which counts as the bottom by default.
        int diff = (lastChild.getBottom() - (this.getHeight() + this.getScrollY()
                + lastChild.getTop()));

        // The listener is told the current state on every call, not only when it changes.
        if (diff <= bottomThreshold) {
            if (bottomListener != null) {
                bottomListener.onBottomReached(true);
            }

            atBottom = true;
        } else {
            if (bottomListener != null) {
                bottomListener.onBottomReached(false);
            }
            atBottom = false;
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    /**
     * for tracking scroll events
     * @param x, current x
     * @param y, current y
     * @param oldX, old x
     * @param oldY, old y
     */
    @Override
    protected void onScrollChanged(int x,int y,int oldX,int oldY) {
        View lastChild = this.getChildAt(this.getChildCount() - 1);

        int diff = (lastChild.getBottom() - (this.getHeight() + this.getScrollY()
                + lastChild.getTop()));

        if (diff <= bottomThreshold) {
            if (bottomListener != null) {
                bottomListener.onBottomReached(true);
            }

            atBottom = true;
        } else {
            if (bottomListener != null) {
                bottomListener.onBottomReached(false);
            }
            atBottom = false;
        }

        // Negative positions from over-scrolling are ignored; lastScrollY follows every change of
        // position.
        if(scrollListener != null && y >= 0) {
            if (y >= 0 && lastScrollY > y) {
                lastScrollY = y; // scrolling up
            } else if (lastScrollY < y) {
                lastScrollY = y; // scrolling down
            }
        }

        super.onScrollChanged(x, y, oldX, oldY);
    }

}
