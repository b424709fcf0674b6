package com.branevex.views;

/**
 * A listener slot of CustomNestedScrollView for scroll positions; nothing is reported to it yet.
 */
public interface ScrollListener {
}
