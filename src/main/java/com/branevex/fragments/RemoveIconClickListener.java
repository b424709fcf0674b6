package com.branevex.fragments;

import android.view.View;

import com.branevex.Utils;

/**
 * Closes the search box: clears it, hides the keyboard and shows the bank heading again.
 */
class RemoveIconClickListener implements View.OnClickListener {

    private final NoDataFragmentSelectBank fragment;
    private final View searchBoxContainer;
    private final View selectBankLayout;

    RemoveIconClickListener(NoDataFragmentSelectBank fragment, View searchBoxContainer, View selectBankLayout) {
        this.fragment = fragment;
        this.searchBoxContainer = searchBoxContainer;
        this.selectBankLayout = selectBankLayout;
    }

    @Override
    public void onClick(View v) {
        fragment.searchBox.setText("");
        Utils.hideKeyboard(v.getContext(), fragment.searchBox.getWindowToken());
        searchBoxContainer.setVisibility(View.GONE);
        selectBankLayout.setVisibility(View.VISIBLE);
    }
}
