package com.branevex.fragments;

import android.support.v4.widget.SwipeRefreshLayout;

import com.branevex.sync.SyncUtils;

/**
 * Pulling the balances down asks for a split sync; the screen stops the spinner when the sync
 * reports it is done.
 */
class SwipeRefreshHandler implements SwipeRefreshLayout.OnRefreshListener {

    private final BaseFragment fragment;

    SwipeRefreshHandler(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        if (fragment.getActivity() == null) {
            return;
        }
        SyncUtils.TriggerSyncSplitDataOnly(fragment.getActivity());
    }
}
