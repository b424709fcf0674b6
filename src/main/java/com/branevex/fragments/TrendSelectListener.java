package com.branevex.fragments;

/**
 * Told when the trend's selected period changes; the listener reads the period from the trend
 * (getSelectedPeriod). The arguments are the selected bar and the number of periods.
 */
public interface TrendSelectListener {
    void onSelect(int start, int end);
}
