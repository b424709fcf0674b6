/*
 * Shows transactions for a single period by placing one PeriodTransactionsFragment in the
 * inherited page adapter, with tabs turned off. The period type and date range come from fields of
 * the base transaction activity and reach the fragment as bundle arguments, with dates sent as
 * epoch milliseconds.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.PeriodTransactionsFragment;

import java.util.List;

/**
 * A simple activity that shows the transactions of a single period, without tabs.
 */
public class PeriodTransactionsActivity extends BaseTransactionActivity {

	@Override
	protected void createTransactionFragments() {
		
        Bundle bundle = new Bundle();
        bundle.putString("period_type", periodType);
        // begDate and endDate must already be set when this runs, or getTime() throws a
        // NullPointerException.
        bundle.putLong("beg_date", begDate.getTime());
        bundle.putLong("end_date", endDate.getTime());
        bundle.putString("viewType", "period");
        PeriodTransactionsFragment periodTransactionsFragment = new PeriodTransactionsFragment();
        periodTransactionsFragment.setArguments(bundle);
        simplePageAdapter.addFragment(periodTransactionsFragment);
	}

	@Override
	protected int getTabIndex(String pageName) {
		// Every page name maps to index 0 because only one fragment is ever added.
		return 0;
	}
	
	@Override
	protected List<TabInfo> getTabs() {
		return null;
	}
	
	@Override
	public boolean isTabsEnabled() {
		return false;
	}

	@Override
	public String getScreenName() {
		return "Period Txns View";
	}

	@Override
	public void onCreate(final Bundle state) {
		super.onCreate(state);
		setTitle("Transactions");
	}
	
	@Override
	public void refreshView() {
		// Does nothing before the adapter exists. After that, it refreshes every non-null fragment
		// the adapter holds, which here is the single period fragment.
		if(simplePageAdapter!=null) {
			List<BaseFragment> fragments = simplePageAdapter.getFragments();
			if(fragments!=null && fragments.size()>0) {
				for(BaseFragment fragment: fragments) {
					if(fragment!=null) {
						fragment.refresh();
					}
				}
			}
		}
	}
}
