package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.SplitGroupsActivity;

/** The split card of the home screen opens the split groups and balances. */
class SplitSummaryClickListener implements View.OnClickListener {

    private final SplitSummaryFragment fragment;

    SplitSummaryClickListener(SplitSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), SplitGroupsActivity.class);
        intent.putExtra("source", "Summary");
        fragment.startActivity(intent);
    }
}
