package com.branevex.fragments;

import com.branevex.views.ScrollTopListener;

/** Pull-to-refresh works only while the list is scrolled to its top. */
class ScrollTopHandler implements ScrollTopListener {

    private final BaseFragment fragment;

    ScrollTopHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTopReached(boolean reached) {
        if (fragment.getSwipeRefreshLayout() != null) {
            fragment.getSwipeRefreshLayout().setEnabled(reached);
        }
    }
}
