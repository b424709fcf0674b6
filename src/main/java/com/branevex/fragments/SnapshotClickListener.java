package com.branevex.fragments;

import android.view.View;

/**
 * The payment snapshot's name: opens the picture.
 */
final class SnapshotClickListener implements View.OnClickListener {

    final UserBillsHistoryFragment fragment;

    SnapshotClickListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.snapshotPath != null) {
            fragment.viewSnapshot();
        }
    }
}
