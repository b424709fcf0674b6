/*
 * Base screen for transaction lists paged in a ViewPager with optional sliding tabs. onCreate
 * reads the "filter" extra and attaches a TransactionPagerAdapter to the pager. initializeView
 * then calls setupViewComponents, which has the subclass create its fragments; on the first load
 * only, it opens the tab that getTabIndex picks for the filter. refreshView asks every page
 * fragment the adapter holds to refresh, and subclasses supply the fragments, the tab lookup and
 * the tab list.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.branevex.TransactionPagerAdapter;
import com.branevex.fragments.BaseFragment;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

import java.util.List;

public abstract class BaseTransactionActivity extends BaseActivity {

    /**
     * Looked up in onCreate; it is null when the layout has no trend container.
     */
    protected View trendFragmentContainer;

    private SlidingTabLayout slidingTabLayout;

    /**
     * Null when the content layout lacks transactions_pager; every adapter step below is then
     * skipped.
     */
    ViewPager transactionsPager;

    /**
     * Taken from the "filter" intent extra; it may be null and is passed to getTabIndex unchanged.
     */
    String filter;

    /**
     * Created only when the pager exists, so a null adapter also means there is no pager.
     */
    TransactionPagerAdapter simplePageAdapter;




    /**
     * Called from setupViewComponents before the adapter is notified of changes.
     */
    protected abstract void createTransactionFragments();


    /**
     * A result outside 0 to count-1 is ignored, so a negative value leaves the pager on its
     * current page.
     */
    protected abstract int getTabIndex(String filter);


    protected abstract List<TabInfo> getTabs();


    @Override
    public String getScreenName() {
        return "Abstract Txns View";
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.transactions_new);
    }


    @Override
    protected void initializeData() {}


    @Override
    public void initializeView() {
        super.initializeView();
        setupViewComponents();
    }


    public boolean isTabsEnabled() {
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.filter = getIntent().getStringExtra("filter");
        this.trendFragmentContainer = findViewById(R.id.trend_fragment_container);
        this.transactionsPager = (ViewPager) findViewById(R.id.transactions_pager);
        if (this.transactionsPager != null) {
            this.simplePageAdapter = new TransactionPagerAdapter(getSupportFragmentManager());
            this.transactionsPager.setAdapter(this.simplePageAdapter);
            // Tabs are bound only when the subclass allows them; otherwise slidingTabLayout stays
            // null, which setupViewComponents checks before rebinding.
            if (isTabsEnabled()) {
                this.slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
                this.slidingTabLayout.setViewPager(this.transactionsPager);
            }
        }
        setTitle("Transactions");
    }


    @Override
    public void refreshView() {
        if (this.simplePageAdapter != null) {
            List<BaseFragment> fragmentList = this.simplePageAdapter.getFragments();
            // Null entries are skipped so one missing page does not stop the others from
            // refreshing.
            if ((fragmentList != null) && (fragmentList.size() > 0))
                for (BaseFragment fragment : fragmentList) {
                    if (fragment == null)
                        continue;
                    fragment.refresh();
                }
        }
    }


    @Override
    protected boolean showActionViewFilter() {
        return true;
    }


    public void setupViewComponents() {
        boolean isInitialLoad ;
        // If pages already exist, this is a later setup, and the filter's tab is not reselected,
        // so the user stays on the current page.
        if ((this.simplePageAdapter != null) && (this.simplePageAdapter.getCount() > 0)) {
            isInitialLoad = false;
        } else {
            isInitialLoad = true;
        }
        createTransactionFragments();
        if (this.simplePageAdapter != null) {
            this.simplePageAdapter.notifyDataSetChanged();
            if (isInitialLoad)
            {
                // Open the tab matching the filter only when the pages are first created
                int index = getTabIndex(this.filter);
                if ((index >= 0) && (index < this.simplePageAdapter.getCount()))
                    this.transactionsPager.setCurrentItem(index, true);
            }
            // The limit equals the page count, so every page stays alive off screen; with 4 pages,
            // up to 4 are kept on each side of the current one.
            this.transactionsPager.setOffscreenPageLimit(this.simplePageAdapter.getCount());
            // Rebinding lets the tab strip reflect the pages after notifyDataSetChanged.
            if (this.slidingTabLayout != null)
                this.slidingTabLayout.setViewPager(this.transactionsPager);
        }
    }

    /**
     * Holds the data for one tab: a title, a subtitle and an icon resource id, plus the owning
     * activity.
     */
    public static class TabInfo {
        final BaseTransactionActivity activity;

        String title;

        String subtitle;

        int icon;

        public TabInfo(final BaseTransactionActivity activity, String title, String subtitle, int icon) {
            this.activity = activity;
            this.title = title;
            this.subtitle = subtitle;
            this.icon = icon;
        }
    }
}
