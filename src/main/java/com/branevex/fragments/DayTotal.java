package com.branevex.fragments;

/**
 * What was spent on one day of the period: the sum and the number of transactions.
 */
final class DayTotal {

    final PeriodCategoryFragment fragment;
    double amount;
    int count;

    DayTotal(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }
}
