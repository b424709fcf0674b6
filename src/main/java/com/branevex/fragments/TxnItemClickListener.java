package com.branevex.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.activities.EditNeoTransactionActivity;
import com.branevex.db.model.SplitTransactionData;

/** An expense of a group's month: opens the user's own transaction for it, when there is one. */
class TxnItemClickListener implements AdapterView.OnItemClickListener {

    private final SplitGroupMonthlyTimelineFragment fragment;

    TxnItemClickListener(SplitGroupMonthlyTimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SplitTransactionData data = (SplitTransactionData) parent.getItemAtPosition(position);
        if (data == null || data.getUserTransactionId() <= 0) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), EditNeoTransactionActivity.class);
        intent.putExtra("txnId", data.getUserTransactionId());
        intent.putExtra("source", "Split Group Timeline");
        fragment.startActivity(intent);
    }
}
