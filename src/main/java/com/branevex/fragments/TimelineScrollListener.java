package com.branevex.fragments;

import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;

/**
 * Reaching the bottom of a group's timeline adds the month before the last one shown, while the
 * group has older expenses.
 */
class TimelineScrollListener implements BottomReachedListener {

    private final SplitGroupTimelineFragment fragment;

    TimelineScrollListener(SplitGroupTimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBottomReached(boolean reached) {
        if (!reached || fragment.begDate == null || fragment.earliestTxnDate == -1L) {
            return;
        }
        fragment.pullToUpdateLayout.setVisibility(android.view.View.GONE);
        fragment.begDate = DateUtils.startOfMonth(DateUtils.addMonths(fragment.begDate, -1));
        fragment.endDate = DateUtils.endOfMonth(fragment.begDate);
        if (fragment.endDate.getTime() > fragment.earliestTxnDate) {
            fragment.createTxnFragment(fragment.begDate, fragment.endDate, fragment.groupId, false);
        }
    }
}
