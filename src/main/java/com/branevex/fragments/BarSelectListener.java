package com.branevex.fragments;

import com.github.mikephil.charting.data.BarDataSet;

/** Keeps the trend's selected bar, the one the chart highlights. */
class BarSelectListener implements BarDataSet.OnBarSelectedListener {

    private final TrendFragment fragment;

    BarSelectListener(TrendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBarSelected(int xIndex) {
        fragment.selectedIndex = xIndex;
    }
}
