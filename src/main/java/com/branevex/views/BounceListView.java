/*
 * Lets a ListView stretch past its vertical ends by a fixed distance scaled by screen density. The
 * distance is computed once at construction and substituted into every vertical over-scroll
 * request.
 */
package com.branevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Customized ListView to support stretch over-scroll
 */
public class BounceListView extends ListView {
    private int overScrollDistance;
    private Context context;

    public BounceListView(Context context) {
        super(context);
        this.context = context;
        initOverScrollDistance();
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initOverScrollDistance();
    }

    public BounceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initOverScrollDistance();
    }

    /**
     * Needs context to be set first, so each constructor assigns it before calling this. The value
     * is 200 dip in pixels, so at density 2.0 it is 400.
     */
    private void initOverScrollDistance() {
        float density = context.getResources().getDisplayMetrics().density;
        overScrollDistance = (int) (density * 200);
    }

    @Override
    protected boolean overScrollBy(int dx, int dy, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Replaces only the vertical over-scroll limit the list passes in; the horizontal limit
        // and every other argument go through unchanged.
        return super.overScrollBy(dx, dy, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, overScrollDistance, isTouchEvent);
    }

}
