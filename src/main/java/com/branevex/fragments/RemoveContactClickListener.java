package com.branevex.fragments;

import android.view.View;

/**
 * The cross next to the loan's contact: drops the contact and shows the search box again.
 */
final class RemoveContactClickListener implements View.OnClickListener {

    private final LoanDetailsFragment fragment;

    RemoveContactClickListener(LoanDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.contact = null;
        fragment.selectedContactContainer.setVisibility(View.GONE);
        fragment.searchBoxContainer.setVisibility(View.VISIBLE);
        fragment.searchBox.setText("");
    }
}
