/*
 * Hosts two split screens, a groups list and a balance view, as tabs of a ViewPager linked to a
 * SlidingTabLayout. Both fragments are refreshed together on view initialization, on refreshView,
 * and whenever a "sync_complete" broadcast reaches the receiver supplied through getIntentFilter
 * and getUpdatesHandler. The toolbar refresh action starts a sync of split data only and shows a
 * toast.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.Toast;

import com.branevex.adapters.SplitGroupPagerAdapter;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupsFragment;
import com.branevex.sync.SyncUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

public class SplitGroupsActivity extends BaseActivity {
	public final static String TAG = "SplitGroupsActivity";
	ViewPager groupsPager;
	SplitGroupPagerAdapter splitGroupPagerAdapter;
	SplitGroupsFragment splitGroupsFragment;
	SplitBalanceFragment splitBalanceFragment;
	SlidingTabLayout slidingTabLayout;
	
	
	@Override
	public void initializeView() {
		splitGroupsFragment.refresh();
		splitBalanceFragment.refresh();
	}

	@Override
	protected void initializeData() {
	}
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.split_groups);
	}
	
	@Override
	public void refreshView() {
		super.refreshView();
		splitBalanceFragment.refresh();
		splitGroupsFragment.refresh();
		
	}

	@Override
	public void onCreate (Bundle savedInstanceState)
    {
    	
    	super.onCreate(savedInstanceState);
    	setTitle("Split");
    	
    	
    	// Fragments and adapter are created only when the layout contains groups_pager;
    	// initializeView, refreshView and the receiver all use these fragments.
    	groupsPager = (ViewPager) findViewById(R.id.groups_pager);
    	if (groupsPager != null) {
    		
    		
    		splitGroupsFragment = new SplitGroupsFragment();
    		splitBalanceFragment = new SplitBalanceFragment();
    		
    		splitGroupPagerAdapter = new SplitGroupPagerAdapter(getSupportFragmentManager(), splitGroupsFragment, splitBalanceFragment);
    		groupsPager.setAdapter(splitGroupPagerAdapter);
    		
    		slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
    		slidingTabLayout.setViewPager(groupsPager);
    		
    	}
    	
   }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("sync_complete");
		return intentFilter;
	}

	@Override
	public BroadcastReceiver getUpdatesHandler() {
		return updatesHandler;
	}

	/**
	 * After reloading each fragment, its pull-to-refresh indicator is stopped so it ends once the
	 * synced data is shown; a fragment without a swipe layout is skipped.
	 */
	private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			splitGroupsFragment.refresh();
			if (splitGroupsFragment.getSwipeRefreshLayout() != null) {
				splitGroupsFragment.getSwipeRefreshLayout().setRefreshing(false);
			}
			
			splitBalanceFragment.refresh();
			if (splitBalanceFragment.getSwipeRefreshLayout() != null) {
				splitBalanceFragment.getSwipeRefreshLayout().setRefreshing(false);
			}
		}
	};

	/**
	 * Shows the refresh action unless AppConfig.refreshDisabled is set.
	 */
	@Override
	protected boolean showRefresh()
    {
    	if (!AppConfig.refreshDisabled) {
    		return true;
    	} else { 
    		return false;
    	}
    }

	
	/**
	 * Logs an analytics event tagged with the toolbar as source, then requests a sync limited to
	 * split data.
	 */
	@Override
	protected void onRefreshClicked() 
	{
		Bundle params = new Bundle();
		params.putString("source", "Toolbar");
		logEvent("Split Refresh", params);
		
		SyncUtils.TriggerSyncSplitDataOnly(this);
		Toast.makeText(this, "Syncing split transactions", Toast.LENGTH_LONG).show();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
