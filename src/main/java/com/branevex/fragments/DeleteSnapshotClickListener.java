package com.branevex.fragments;

import android.view.View;

/**
 * The snapshot's delete icon: removes the payment snapshot.
 */
final class DeleteSnapshotClickListener implements View.OnClickListener {

    final UserBillsHistoryFragment fragment;

    DeleteSnapshotClickListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.snapshotPath != null) {
            fragment.deleteSnapshot();
        }
    }
}
