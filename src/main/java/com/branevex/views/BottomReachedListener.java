package com.branevex.views;

/**
 * Told on each scroll whether a scroll view is at the bottom of its content.
 */
public interface BottomReachedListener {

    void onBottomReached(boolean reached);
}
