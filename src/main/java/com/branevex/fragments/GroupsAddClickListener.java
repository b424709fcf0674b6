package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.PhoneNumberVerificationActivity;

/**
 * The add button of the groups tab: opens the group screen for a new group, or first the phone
 * verification when the user has no verified 'me' contact (its RESULT_OK for request 1 then opens
 * the group screen, in SplitGroupsFragment.onActivityResult).
 */
class GroupsAddClickListener implements View.OnClickListener {

    private final SplitGroupsFragment fragment;

    GroupsAddClickListener(SplitGroupsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.me == null || !fragment.me.isVerified()) {
            Intent intent = new Intent(fragment.getActivity(), PhoneNumberVerificationActivity.class);
            intent.putExtra("source", "Split");
            fragment.startActivityForResult(intent, 1);
        } else {
            fragment.startCreateGroup();
        }
    }
}
