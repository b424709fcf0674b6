package com.branevex.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Title: GeneralSwipeRefreshLayout
 * <br>
 * Description: Common pull down refresh layout for all
 */
@SuppressWarnings("unused")
public class GeneralSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Forwards to SwipeRefreshLayout only; it is a shared type for pull-to-refresh layouts.
     */
    public GeneralSwipeRefreshLayout(Context context) {
        super(context);
    }

    public GeneralSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
