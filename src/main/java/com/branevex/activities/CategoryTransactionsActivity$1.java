package com.branevex.activities;

import com.branevex.fragments.TrendSelectListener;

import java.util.Date;

    /**
     * Position and direction are ignored. The trend fragment's selected period is pushed to the
     * category list.
     */
    class CategoryTransactionsActivity$1 implements TrendSelectListener {
        final CategoryTransactionsActivity activity;

        CategoryTransactionsActivity$1(CategoryTransactionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelect(int position, int direction) {
            Date date = activity.trendFragment.getSelectedPeriod();
            activity.categoryTransactionsFragment.loadPeriod(date);
        }
    }
