/*
 * Cash transaction screen that stacks one CashTransactionsFragment per period in a scrolling
 * container instead of using the inherited pager and tabs. The first setup adds a fragment for the
 * period that holds begDate, clamped to the cached range of time periods, and later setups only
 * refresh the fragments already added. When the scroll view reports the bottom,
 * PreviousPeriodLoader moves currentPeriod back one period and adds a fragment for it, until the
 * earliest cached period is passed. refreshView refreshes every fragment in the list.
 */
package com.branevex.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.branevex.cache.MasterDataCache;
import com.branevex.fragments.CashTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.branevex.views.BottomReachedListener;

public class CashTransactionsActivity extends BaseTransactionActivity {
    /**
     * Start of the oldest period shown so far; PreviousPeriodLoader moves it back.
     */
    Date                   currentPeriod                 = null;

    /**
     * Fragments in the order they were added, newest period first; an empty list means the first
     * setup has not run yet.
     */
    List<CashTransactionsFragment>      cashTransactionsFragments = new ArrayList<CashTransactionsFragment>();

    /**
     * Filled once from MasterDataCache on the first setup; element 0 is the lower bound, and the
     * month end of the last element is the upper bound.
     */
    ArrayList<Date>        timePeriodList                = new ArrayList<Date>();

    LinearLayout           pullToUpdateLayout;



    @Override
	public void addTxn(View view) {
		// Opens the add-transaction screen, passing "cash" as aId and this screen's name as the
		// source.
		Intent intent = new Intent(context, AddNeoTransactionActivity.class);
        intent.putExtra("aId", "cash");
        intent.putExtra("source", getScreenName());

		startActivity(intent);
	}




    @Override
    protected void createTransactionFragments() {
        // Only the first call builds a fragment; later calls from setupViewComponents just
        // refresh.
        if (cashTransactionsFragments.size() == 0) {
            timePeriodList.addAll(MasterDataCache.getInstance(this).getTimePeriods());
            if (!timePeriodList.isEmpty()) {
                Date last;
                Date first;
                first = timePeriodList.get(0);
                // The upper bound is the end of the last period's month, so a begDate late in that
                // month still counts as in range.
                last  = DateUtils.endOfMonth(timePeriodList.get(timePeriodList.size() - 1));
                // Example: periods from January to March with begDate in May; begDate falls after
                // the end of March, so it becomes the end of March.
                if (begDate.before(first) || begDate.after(last))
                    begDate = last;
            }

            // Aligns begDate to the start of the periodType period that contains it.
            currentPeriod = PeriodUtils.getPeriodStart(periodType, begDate);
            Bundle bundle = new Bundle();
            bundle.putString("period_type", periodType);
            bundle.putLong("beg_date", currentPeriod.getTime());
            bundle.putLong("end_date", PeriodUtils.getPeriodEnd(periodType, currentPeriod).getTime());


            CashTransactionsFragment fragment = new CashTransactionsFragment();
            cashTransactionsFragments.add(fragment);

            fragment.setArguments(bundle);
            // commitAllowingStateLoss lets the add go through even after the state has been saved;
            // the change may then be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.transactions_fragments_container, fragment).commitAllowingStateLoss();
        } else {
            refreshView();
        }
    }


    @Override
    public String getScreenName() {
        return "Cash Txns View";
    }


    @Override
    protected int getTabIndex(String filter) {
        // There is only one list, so the filter never selects a page.
        return 0;
    }


    @Override
    protected List<TabInfo> getTabs() {
        return null;
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.transactions_cash);
    }


    @Override
    public boolean isTabsEnabled() {
        return false;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((data != null) && (requestCode == 1) && (resultCode == 0)) {
            data.getLongExtra("beg_date", new Date().getTime());
            data.getStringExtra("period_type");
        }
    }

    private CustomScrollView transactionsScroll;



    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The bottom listener is attached below only when the layout provides this view.
        transactionsScroll = (CustomScrollView) findViewById(R.id.transactions_scroll);


        pullToUpdateLayout = (LinearLayout) findViewById(R.id.pull_to_update_layout);
        // Slides the pull-to-update hint in over one second; PreviousPeriodLoader hides it once
        // the bottom is reached.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        animation.setDuration(1000);
        pullToUpdateLayout.startAnimation(animation);
        pullToUpdateLayout.setVisibility(View.VISIBLE);

        if (this.transactionsScroll != null) {
            this.transactionsScroll.setBottomThreshold(0);
            this.transactionsScroll.setBottomListener(new PreviousPeriodLoader(this));

        }

		setTitle("Cash Mgmt");
	}


    @Override
    public void refreshView() {
        for (CashTransactionsFragment fragment : cashTransactionsFragments) {
            fragment.refresh();
        }
    }



    protected boolean showMonthPicker() {
        return false;
    }


	// Appends the previous period's transactions when the list is scrolled to the bottom
	static class PreviousPeriodLoader  implements BottomReachedListener {
		/**
		 * Holds the activity so the loader can read its period list and extend its fragment list.
		 */
		final CashTransactionsActivity activity;

		PreviousPeriodLoader(final CashTransactionsActivity activity) {
			this.activity = activity;

		}

		@Override
		public void onBottomReached(boolean lastItemVisible) {
			// Calls with lastItemVisible false are ignored.
			if (lastItemVisible) {
				activity.pullToUpdateLayout.setVisibility(View.GONE);
				if (!activity.timePeriodList.isEmpty()) {
					// Stepping back one day from a period start lands in the previous period. For
					// example, a monthly start of 1 March becomes the last day of February, and
					// getPeriodStart then moves it to 1 February.
					activity.currentPeriod = DateUtils.addDays(activity.currentPeriod, -1);
					// Loading stops once that day falls before the earliest cached period.
					// currentPeriod keeps the moved date, so each later bottom event moves it one
					// more day back and still stops here.
					if (!activity.currentPeriod.before(activity.timePeriodList.get(0))) {
						activity.currentPeriod = PeriodUtils.getPeriodStart(activity.periodType, activity.currentPeriod);
						Bundle bundle = new Bundle();
						bundle.putString("filter", activity.filter);
						bundle.putString("period_type", activity.periodType);
						bundle.putLong("beg_date", activity.currentPeriod.getTime());
						bundle.putLong("end_date", PeriodUtils.getPeriodEnd(activity.periodType, activity.currentPeriod).getTime());
						// Appended fragments get show_header false and the filter, neither of
						// which the first fragment's bundle carries.
						bundle.putBoolean("show_header", false);
						CashTransactionsFragment fragment = new CashTransactionsFragment();
						fragment.setArguments(bundle);
						activity.getSupportFragmentManager().beginTransaction().add(R.id.transactions_fragments_container, fragment).commitAllowingStateLoss();
						// Added to the list so refreshView reaches this fragment too.
						activity.cashTransactionsFragments.add(fragment);
					}
				}
			}
		}
	}
}
