package com.branevex.fragments;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The search icon swaps the bank heading for the search box and opens the keyboard on it.
 */
class SearchIconClickListener implements View.OnClickListener {

    private final NoDataFragmentSelectBank fragment;
    private final View searchBoxContainer;
    private final View selectBankLayout;

    SearchIconClickListener(NoDataFragmentSelectBank fragment, View searchBoxContainer, View selectBankLayout) {
        this.fragment = fragment;
        this.searchBoxContainer = searchBoxContainer;
        this.selectBankLayout = selectBankLayout;
    }

    @Override
    public void onClick(View v) {
        selectBankLayout.setVisibility(View.GONE);
        searchBoxContainer.setVisibility(View.VISIBLE);
        fragment.searchBox.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(fragment.searchBox, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
