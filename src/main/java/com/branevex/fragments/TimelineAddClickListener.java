package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.AddNeoTransactionActivity;

/** The add button of a group's timeline: a new expense split in this group. */
class TimelineAddClickListener implements View.OnClickListener {

    private final SplitGroupTimelineFragment fragment;

    TimelineAddClickListener(SplitGroupTimelineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("PROPERTY_SPLIT_GROUP_ID", fragment.groupId);
        intent.putExtra("source", "Split Group Timeline");
        fragment.startActivityForResult(intent, 1);
    }
}
