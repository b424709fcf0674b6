package com.branevex.views;

/**
 * Told when a scroll view changes direction: true when it scrolls up, false when down.
 */
public interface ScrollUpListener {

    void onScrollUp(boolean up);
}
