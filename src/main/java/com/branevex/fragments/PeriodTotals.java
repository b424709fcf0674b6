package com.branevex.fragments;

/**
 * What was spent in one period of the trend: the sum and the number of transactions.
 */
final class PeriodTotals {

    final TrendFragment fragment;
    double total;
    int count;

    PeriodTotals(TrendFragment fragment) {
        this.fragment = fragment;
    }
}
