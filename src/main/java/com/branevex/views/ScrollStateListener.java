package com.branevex.views;

/**
 * A listener slot of CustomNestedScrollView for scroll state; nothing is reported to it yet.
 */
public interface ScrollStateListener {
}
