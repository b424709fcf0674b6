package com.branevex.fragments;

/** Pull-to-refresh of a group's timeline works only at the top of the months. */
class TimelineScrollResetListener extends ScrollTopHandler {

    TimelineScrollResetListener(SplitGroupTimelineFragment fragment) {
        super(fragment);
    }
}
