package com.branevex.views;

/**
 * Told on each over-scroll whether a scroll view is at the top of its content.
 */
public interface ScrollTopListener {

    void onTopReached(boolean reached);
}
