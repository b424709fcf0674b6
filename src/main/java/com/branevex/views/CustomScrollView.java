package com.branevex.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * Title: CustomScrollView<p>
 * Description: Extends ScrollView to track bottom reached <p>
 */
public class CustomScrollView extends ScrollView {

    private boolean atBottom = false; // at bottom?
    private int bottomThreshold = 5; // bottom counts as reached when the remaining scroll is within this value
    private int lastScrollY = 0;
    private BottomReachedListener bottomListener = null;
    private ScrollTopListener scrollTopListener = null;
    private ScrollUpListener scrollUpListener = null;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets a threshold for bottom
     */
    public final void setBottomThreshold(int diff) {
        // Distance in pixels from the end of the content within which the bottom counts as
        // reached.
        this.bottomThreshold = diff;
    }

    /**
     * Sets a listener when it reaches the bottom
     */
    public final void setBottomListener(BottomReachedListener listener) {
        this.bottomListener = listener;
    }

    /**
     * Sets a listener for changes of the scroll direction
     */
    public final void setScrollUpListener(ScrollUpListener listener) {
        this.scrollUpListener = listener;
    }

    /**
     * Sets a listener when top is reached
     */
    public final void setScrollTopListener(ScrollTopListener listener) {
        this.scrollTopListener = listener;
    }

    /**
     * Whether scroll view is at bottom
     * @return boolean
     */
    public final boolean isAtBottom() {
        return atBottom;
    }

    /**
     * Listening to overscroll events
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        // Sent on every over-scroll call; true only when scrollY is exactly 0.
        if ((scrollY == 0) && (scrollTopListener != null)) {
            scrollTopListener.onTopReached(true);
        } else if (scrollTopListener != null) {
            scrollTopListener.onTopReached(false);
        }

        // Requires at least one child; the last child is treated as the content.
        View myLayout = this.getChildAt(this.getChildCount()-1);

        // Example: child top 0, bottom 2000, view height 800, scrollY 1200 leaves 0 pixels below
        // the visible area.
        int diff = (myLayout.getBottom()-(this.getHeight()+this.getScrollY()+myLayout.getTop()));

        // The listener is called on every event, before atBottom is updated, so a listener calling
        // isAtBottom sees the previous state.
        if(diff <= bottomThreshold) {
            if(bottomListener != null) {
                bottomListener.onBottomReached(true);
            }

            atBottom=true;
        } else {
            if(bottomListener != null) {
                bottomListener.onBottomReached(false);
            }
            atBottom=false;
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
        View myLayout = this.getChildAt(this.getChildCount()-1);
        int diff = (myLayout.getBottom()-(this.getHeight()+this.getScrollY()+myLayout.getTop()));

        if(diff <= bottomThreshold) {
            if(bottomListener != null) {
                bottomListener.onBottomReached(true);
            }
            atBottom=true;
        } else {
            if(bottomListener != null) {
                bottomListener.onBottomReached(false);
            }
            atBottom=false;
        }

        // Negative positions from over-scrolling are ignored. An unchanged y sends no callback.
        // Otherwise the direction is reported relative to the last position seen.
        if(scrollUpListener != null && y >= 0) {

            if (y >= 0 && lastScrollY > y) {
                lastScrollY = y; // scrolling up
                scrollUpListener.onScrollUp(true);
            } else if (lastScrollY < y) {
                lastScrollY = y; // scrolling down
                scrollUpListener.onScrollUp(false);
            }
        }
        super.onScrollChanged(x, y, oldX, oldY);
    }
}
