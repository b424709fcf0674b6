package com.branevex.fragments;

import android.content.Intent;
import android.view.View;

import com.branevex.CategorySpend;
import com.branevex.activities.CategoryTransactionsActivity;

/** A category of the spend: its transactions in the period, with their trend. */
class CategoryItemClickListener implements View.OnClickListener {

    private final PeriodCategoryFragment fragment;
    private final CategorySpend categorySpend;

    CategoryItemClickListener(PeriodCategoryFragment fragment, CategorySpend categorySpend) {
        this.fragment = fragment;
        this.categorySpend = categorySpend;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), CategoryTransactionsActivity.class);
        intent.putExtra("filter", categorySpend.getCategory().getCategoryId());
        intent.putExtra("period_type", fragment.periodType);
        intent.putExtra("beg_date", fragment.begDate.getTime());
        intent.putExtra("end_date", fragment.endDate.getTime());
        intent.putExtra("source", "Category Spend");
        fragment.startActivity(intent);
    }
}
