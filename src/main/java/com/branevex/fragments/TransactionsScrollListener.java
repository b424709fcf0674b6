package com.branevex.fragments;

import com.branevex.utils.DateUtils;
import com.branevex.views.BottomReachedListener;

/**
 * Reaching the bottom of a person's split account adds the month before the last one shown, while
 * there are older shared expenses.
 */
class TransactionsScrollListener implements BottomReachedListener {

    private final SplitAccountTransactionsFragment fragment;

    TransactionsScrollListener(SplitAccountTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBottomReached(boolean reached) {
        if (!reached || fragment.account == null || fragment.begDate == null || fragment.earliestTxnDate == -1L) {
            return;
        }
        fragment.pullToUpdateLayout.setVisibility(android.view.View.GONE);
        fragment.begDate = DateUtils.startOfMonth(DateUtils.addMonths(fragment.begDate, -1));
        fragment.endDate = DateUtils.endOfMonth(fragment.begDate);
        if (fragment.endDate.getTime() > fragment.earliestTxnDate) {
            fragment.addMonthCard(fragment.begDate, fragment.account.getId(), false);
        }
    }
}
