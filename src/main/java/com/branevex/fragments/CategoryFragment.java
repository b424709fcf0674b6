package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Keeps the attaching activity as its context; everything else, including view creation, comes
 * from PeriodCategoryFragment.
 */
public class CategoryFragment extends PeriodCategoryFragment {

    private Context context;

    /** The spend card, which the home screen's tutorial points at. */
    public View spendView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        spendView = view.findViewById(com.branevex.whizlib.R.id.spend_container);
        return view;
    }

    /** Offers to forward last month's cash left to this month. */
    public void forwardCash() {
        showCashForwardDialog();
    }
}
