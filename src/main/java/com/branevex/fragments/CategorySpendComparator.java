package com.branevex.fragments;

import com.branevex.CategorySpend;

import java.util.Comparator;

/** The biggest spend first; equal spends by category name. */
class CategorySpendComparator implements Comparator<CategorySpend> {

    private final PeriodCategoryFragment fragment;

    CategorySpendComparator(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(CategorySpend a, CategorySpend b) {
        int byAmount = Double.compare(b.getAmount(), a.getAmount());
        if (byAmount != 0) {
            return byAmount;
        }
        String nameA = a.getCategory().getName() != null ? a.getCategory().getName() : "";
        String nameB = b.getCategory().getName() != null ? b.getCategory().getName() : "";
        return nameA.compareToIgnoreCase(nameB);
    }
}
