/*
 * Shows the transactions of one spending category, with an optional trend chart beside the list.
 * createTransactionFragments builds the list fragment from the inherited filter, period type and
 * date range, and adds a trend fragment with the same range only when a trend container exists. A
 * listener on the trend fragment hands each chosen period to the list fragment. refreshView
 * forwards to whichever fragments were created. Tabs are turned off, so getTabs returns null and
 * getTabIndex always returns 0.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.View;

import com.branevex.fragments.CategoryTransactionsFragment;
import com.branevex.fragments.TrendFragment;
import com.branevex.whizlib.R;

import java.util.List;
import com.branevex.fragments.TrendSelectListener;
import java.util.Date;

public class CategoryTransactionsActivity extends BaseTransactionActivity{
    CategoryTransactionsFragment categoryTransactionsFragment;
    TrendFragment trendFragment;

    @Override
    protected int getTabIndex(String filter) {
        return 0; //No tabs
    }

    @Override
    protected List<TabInfo> getTabs() {
        // Returning null is consistent with isTabsEnabled returning false.
        return null; //No tabs
    }

    @Override
    public boolean isTabsEnabled() {
        return false;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.transactions_category);
    }

    @Override
    protected void createTransactionFragments() {
        Bundle args = new Bundle();
        args.putString("viewType", "category");
        args.putString("filter", filter);
        args.putString("period_type", periodType);
        // Dates travel as epoch milliseconds, because a Bundle cannot hold a Date directly.
        args.putLong("beg_date", begDate.getTime());
        args.putLong("end_date", endDate.getTime());

        categoryTransactionsFragment = new CategoryTransactionsFragment();
        categoryTransactionsFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction().replace(R.id.transactions_fragments_container, categoryTransactionsFragment).commit();

        // The trend chart is optional: when the inherited container reference is null,
        // trendFragment stays null and refreshView skips it.
        if (trendFragmentContainer != null) {
            trendFragmentContainer.setVisibility(View.VISIBLE);

            trendFragment = new TrendFragment();

            Bundle trendBundle = new Bundle();

            trendBundle.putString("period_type", periodType);
            trendBundle.putLong("beg_date", begDate.getTime());
            trendBundle.putLong("end_date", endDate.getTime());
            trendBundle.putString("filter", filter);
            trendBundle.putString("viewType", "nospend");

            trendFragment.setArguments(trendBundle);

            // The listener is attached only here, after categoryTransactionsFragment has been
            // created above, so both fragments exist whenever onSelect runs.
            trendFragment.setPeriodListener(new TrendPeriodListener(this));

            getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.spend_category_title);
    }

    @Override
    protected void initializeData() {
        super.initializeData();
    }

    @Override
    public String getScreenName() {
        return "Category Txns View";
    }


    @Override
    public void refreshView() {
        if(trendFragment != null) {
            trendFragment.refreshView();
        }
        if(categoryTransactionsFragment != null) {
            categoryTransactionsFragment.refreshView();
        }
    }

    /**
     * A static nested class with an explicit activity reference, rather than an anonymous inner
     * class.
     */
    static class TrendPeriodListener implements TrendSelectListener {
        final CategoryTransactionsActivity activity;

        TrendPeriodListener(CategoryTransactionsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSelect(int position, int direction) {
            // The position and direction arguments are ignored; the period comes from the trend
            // fragment's current selection.
            Date date = activity.trendFragment.getSelectedPeriod();
            activity.categoryTransactionsFragment.loadPeriod(date);
        }
    }
}
