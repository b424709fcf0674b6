package com.branevex.fragments;

/** Pulling a group's timeline down asks for a split sync. */
class TimelineRefreshListener extends SwipeRefreshHandler {

    TimelineRefreshListener(SplitGroupTimelineFragment fragment) {
        super(fragment);
    }
}
