package com.branevex.fragments;

import android.view.View;

/** The add button of the groups tab: opens the group screen for a new group. */
class GroupsAddClickListener implements View.OnClickListener {

    private final SplitGroupsFragment fragment;

    GroupsAddClickListener(SplitGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startCreateGroup();
    }
}
