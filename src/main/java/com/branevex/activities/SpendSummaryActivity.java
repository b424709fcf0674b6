/*
 * Shows a spending summary screen where a spinner picks a daily, weekly, monthly or yearly view,
 * and each choice swaps in a category fragment and a trend fragment for one period. initializeData
 * asks the transaction DAO for the latest transaction date inside a lookback window for each
 * period type, and those dates decide which period is shown first. The spinner choice is saved in
 * preferences and restored on creation, defaulting to index 2 (monthly). The trend fragment's
 * selection listener feeds the chosen period back into the current category fragment, and
 * refreshView only flags a rebuild that onPostResume carries out.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.fragments.DailyCategoryFragment;
import com.branevex.fragments.MonthlyCategoryFragment;
import com.branevex.fragments.TrendFragment;
import com.branevex.fragments.TrendSelectListener;
import com.branevex.fragments.WeeklyCategoryFragment;
import com.branevex.fragments.YearlyCategoryFragment;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.Date;

public class SpendSummaryActivity extends BaseActivity {
	/**
	 * Constant order matches spinner positions 0 to 3 as mapped in setSummaryList and
	 * summarySelectedListener.
	 */
	enum SummaryType {
		Daily,
		Weekly,
		Monthly,
		Yearly
	}
	
	private static final String TAG = SpendSummaryActivity.class.getSimpleName();
	/**
	 * Intent extras read by the weekly and daily views; when true they start at the previous week
	 * or day instead of the latest transaction date.
	 */
	public static final String HIDE_THIS_WEEK_SUMMARY = "HIDE_THIS_WEEK_SUMMARY";
	public static final String HIDE_TODAY_SUMMARY = "HIDE_TODAY_SUMMARY";
	/**
	 * Preference key holding the last spinner position, read in setSummaryList and written on each
	 * selection.
	 */
	public static final String GET_LAST_VIEWED_SUMMARY = "GET_LAST_VIEWED_SUMMARY";
	
	TrendFragment trendFragment;
	
	DailyCategoryFragment dailyCategoryFragment;
	WeeklyCategoryFragment weeklyCategoryFragment;
	MonthlyCategoryFragment monthlyCategoryFragment;
	
	YearlyCategoryFragment yearlyCategoryFragment;
	
	/**
	 * Filled by initializeData with the latest transaction date in each period's lookback window;
	 * a field stays null if its query throws, and the show methods derive their first period from
	 * these.
	 */
	private Date maxTxnDateForDay;
	private Date maxTxnDateForWeek;
	private Date maxTxnDateForMonth;
	private Date maxTxnDateForYear;
	SummaryType selectedSummaryType;
	String[] summaryTitles;
	
	private Spinner spinner;
	/**
	 * Set by refreshView and consumed once in onPostResume, so a refresh request rebuilds the
	 * fragments after the activity resumes rather than at once.
	 */
	private boolean launchFragments = false;

	@Override
	public String getScreenName() {
		return "Summary";
	}
	
	private SummaryType getSummaryType()
	{
		return selectedSummaryType;
	}
	
	/**
	 * Builds the fragments for selectedSummaryType, so the type must already be set by
	 * setSummaryList or the spinner listener.
	 */
	private void initializeFragments()
	{
		switch (this.getSummaryType()) {
		  case Daily:
			  showDailySummaryView();
			  break;
		  case Weekly:
			  showWeeklySummaryView();
			  break;
		  case Monthly:
			  showMonthlySummaryView();
			  break;
		  case Yearly:
			  showYearlySummaryView();
			  break;
		}
	}
	
	/**
	 * The window runs from the start of the day 30 days back to the end of today. A failure is
	 * logged and leaves the field as it was.
	 */
	private void initializeMaxTxnDateForDailyTrends(UserTransactionDao userTransactionDao)
	{
		try {
			Date today = DateUtils.endOfDay(null);
			maxTxnDateForDay = userTransactionDao.getMaxTxnDate(DateUtils.startOfDay(DateUtils.addDays(today, -30)), today); // todo: 1 month is enough?
		} catch(Exception e) {
			Log.e(TAG, "error in getting max date for day", e);
		}
	}
	
	private void initializeMaxTxnDateForWeeklyTrends(UserTransactionDao userTransactionDao)
	{
		try {
			// One day past endOfWeek, which matches the weekly view whose weeks begin one day
			// after startOfWeek's boundary; the window reaches 180 days back from it.
			Date curWeekSat = DateUtils.addDays(DateUtils.endOfWeek(null), 1);
			maxTxnDateForWeek = userTransactionDao.getMaxTxnDate(DateUtils.startOfDay(DateUtils.addDays(curWeekSat, -180)), curWeekSat); // 6 months
		} catch(Exception e) {
			Log.e(TAG, "error in getting max date for week", e);
		}
	}
	
	private void initializeMaxTxnDateForMonthlyTrends(UserTransactionDao userTransactionDao)
	{
		try {
			// End of the previous month: step this month's end back one month, then apply
			// endOfMonth again so the result lands on that month's last day whatever day addMonths
			// produced. The window starts twelve months earlier and excludes the current month.
			Date lastMth = DateUtils.endOfMonth(DateUtils.addMonths(DateUtils.endOfMonth(null), -1));
			maxTxnDateForMonth = userTransactionDao.getMaxTxnDate(DateUtils.startOfMonth(DateUtils.addMonths(lastMth, -12)), lastMth); // 1 year
		} catch(Exception e) {
			Log.e(TAG, "error in getting max date for month", e);
		}
	}
	
	private void initializeMaxTxnDateForYearlyTrends(UserTransactionDao userTransactionDao)
	{
		try {
			Date today = new Date();
			// Upper bound is the end of the year period containing today as PeriodUtils defines
			// it; the lower bound is the start of the month 68 months back.
			Date curFinYrEnd = PeriodUtils.getPeriodEnd("year", today);					
			maxTxnDateForYear = userTransactionDao.getMaxTxnDate(PeriodUtils.getPeriodStart("month", DateUtils.addMonths(today, -68)), curFinYrEnd); 
		} catch(Exception e) {
			Log.e(TAG, "error in getting max date for year", e);
		}		
	}	

	/**
	 * Fills the four max-date fields, each in its own try so one failing query does not skip the
	 * rest; nothing happens when getConnection returns null.
	 */
	@Override
	protected void initializeData()
	{
		ConnectionSource connectionSource = null;

		connectionSource = getConnection();
		if (connectionSource != null)
		{
			try
			{
				// If the DAO cannot be created, the error is logged and all four fields are left
				// unset.
				UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource, true);	
				try {
					initializeMaxTxnDateForDailyTrends(userTransactionDao);
				} catch(Exception e) {
					Log.e(TAG, "error initializing max txn date for daily trends", e);
				}
				
				try {
					initializeMaxTxnDateForWeeklyTrends(userTransactionDao);
				} catch(Exception e) {
					Log.e(TAG, "error initializing max txn date for weekly trends", e);
				}			
				
				try {
					initializeMaxTxnDateForMonthlyTrends(userTransactionDao);	
				} catch(Exception e) {
					Log.e(TAG, "error initializing max txn date for monthly trends", e);
				}
				
				try {
					initializeMaxTxnDateForYearlyTrends(userTransactionDao);
				} catch(Exception e) {
					Log.e(TAG, "error initializing max txn date for yearly trends", e);
				}
				
			} catch(Exception e) {
				Log.e(TAG, "error initializing UserTransactionDao", e);
			}			
		}
	}	

	/**
	 * Builds the first fragments, then attaches the spinner listener; this reads spinner, so
	 * setSummaryList must have run first.
	 */
	@Override
	public void initializeView() {
		initializeFragments();
		
		spinner.setOnItemSelectedListener(summarySelectedListener);
	}

	@Override
	protected void initContentView() {
		this.setContentView(R.layout.monthly_summary_view);
	}
	
	/**
	 * Hides the action bar title in favour of the spinner, restores the saved position and maps it
	 * to SummaryType; a stored value outside 0 to 3 leaves selectedSummaryType unchanged.
	 */
	private void setSummaryList(){
		this.getSupportActionBar().setDisplayShowTitleEnabled(false);
		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setAdapter(new SummaryAdapter());
		
		int lastViewed = Utils.getInt(this.context, GET_LAST_VIEWED_SUMMARY, 2);
		spinner.setSelection(lastViewed);
		
		if(lastViewed == 0){
			selectedSummaryType = SummaryType.Daily;
		}else if(lastViewed == 1){
			selectedSummaryType = SummaryType.Weekly;
		}else if(lastViewed == 2){
			selectedSummaryType = SummaryType.Monthly;
		}else if(lastViewed == 3){
			selectedSummaryType = SummaryType.Yearly;
		}
	}

	@Override
	protected boolean showActionViewFilter() {
		return true;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		// Titles must be loaded before setSummaryList, because the adapter's getCount and getView
		// read summaryTitles.
		summaryTitles = getResources().getStringArray(R.array.summary_types);
		setSummaryList();
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();	
	}

	/**
	 * Performs the rebuild requested through refreshView once resuming has finished, then clears
	 * the flag so later resumes do not rebuild again.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		
		if(launchFragments){
			initializeFragments();
		}
		launchFragments = false;
	}
	

	@Override
	protected boolean showSummaryView() {
		return true;
	}
	
	/**
	 * Shows one day: yesterday when the intent asks to hide today's summary, otherwise the day of
	 * maxTxnDateForDay. begDate and endDate here are inherited fields, not locals as in the
	 * monthly and yearly views, and both fragments receive the same range.
	 */
	final void showDailySummaryView()
	{
		boolean hideTodaySummary = false;
		if(getIntent().getExtras() != null)
    	{
			hideTodaySummary = getIntent().getExtras().getBoolean(HIDE_TODAY_SUMMARY);
    	}
		
    	Date today = DateUtils.startOfDay(null);
    	if(hideTodaySummary)
    		begDate = DateUtils.startOfDay(DateUtils.addDays(today, -1)); // hide today summary
    	else
    		begDate = DateUtils.startOfDay(maxTxnDateForDay);
		endDate = DateUtils.endOfDay(begDate);
		
		Bundle args = new Bundle();
		args.putBoolean("showAllTxns", true);
		args.putLong("beg_date", begDate.getTime());
		args.putLong("end_date", endDate.getTime());
		args.putString("period_type", "day");
		args.putBoolean("from_spend_summary_activity", true);
		
		dailyCategoryFragment = new DailyCategoryFragment();
		dailyCategoryFragment.setArguments(args);
		// commitAllowingStateLoss lets the replacement run even after the activity state has been
		// saved, as can happen from onPostResume or a spinner callback, without throwing; such a
		// change is not kept in the saved state.
		getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, dailyCategoryFragment).commitAllowingStateLoss();
		
		Bundle trendArgs = new Bundle();
		trendArgs.putLong("beg_date", begDate.getTime());
		trendArgs.putLong("end_date", endDate.getTime());
		trendArgs.putString("period_type", "day");
		trendArgs.putString("viewType", "nospend");		
		trendFragment = new TrendFragment();
		trendFragment.setArguments(trendArgs);
		getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();		

		// The listener reads the trendFragment and dailyCategoryFragment fields when it fires, so
		// it targets whatever fragments they hold at that moment; start and end are ignored and
		// the selected period's date is loaded instead.
		trendFragment.setPeriodListener(new TrendSelectListener() {
			@Override
			public void onSelect(int start, int end) {
				Date begDate = trendFragment.getSelectedPeriod();									
				dailyCategoryFragment.loadPeriod(begDate);
			}
		});
	}
	
	/**
	 * Shows the calendar month containing maxTxnDateForMonth, with the same two-fragment setup as
	 * the daily view and period type "month".
	 */
	final void showMonthlySummaryView()
	{
		Date begDate = DateUtils.startOfMonth(maxTxnDateForMonth);					
		Date endDate = DateUtils.endOfMonth(begDate);
		
		Bundle args = new Bundle();
		args.putBoolean("showAllTxns", true);
		args.putLong("beg_date", begDate.getTime());
		args.putLong("end_date", endDate.getTime());
		args.putString("period_type", "month");
		args.putBoolean("from_spend_summary_activity", true);
		
		monthlyCategoryFragment = new MonthlyCategoryFragment();
		monthlyCategoryFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, monthlyCategoryFragment).commitAllowingStateLoss();
		
		Bundle trendArgs = new Bundle();
		trendArgs.putLong("beg_date", begDate.getTime());
		trendArgs.putLong("end_date", endDate.getTime());
		trendArgs.putString("period_type", "month");
		trendArgs.putString("viewType", "nospend");		
		trendFragment = new TrendFragment();
		trendFragment.setArguments(trendArgs);
		getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();
		
		trendFragment.setPeriodListener(new TrendSelectListener() {
			@Override
			public void onSelect(int start, int end) {
				Date begDate = trendFragment.getSelectedPeriod();									
				monthlyCategoryFragment.loadPeriod(begDate);
			}
		});

	}
	
	/**
	 * Shows seven days: begDate is one day after startOfWeek's boundary and endDate is the end of
	 * the sixth day after it. Stepping back one day before startOfWeek and forward one after moves
	 * a date on that boundary into the preceding week; if startOfWeek returned Sundays, a Sunday
	 * becomes Saturday, maps to the previous Sunday, and the week runs Monday to Sunday. Hiding
	 * this week starts from eight days ago; with no max date, today is used.
	 */
	final void showWeeklySummaryView()
	{		
		Date today = DateUtils.startOfDay(null);
		
		boolean hideThisWeekSummary = false;
		if(getIntent().getExtras() != null)
    	{
			hideThisWeekSummary = getIntent().getExtras().getBoolean(HIDE_THIS_WEEK_SUMMARY);
    	}
		
    	if(hideThisWeekSummary)    		
			begDate =  DateUtils.addDays(DateUtils.startOfWeek(DateUtils.addDays(today, -8)), 1); // hide this weeks summary
		else
			begDate =  (maxTxnDateForWeek != null) ? DateUtils.addDays(DateUtils.startOfWeek(DateUtils.addDays(maxTxnDateForWeek, -1)), 1) : DateUtils.addDays(DateUtils.startOfWeek(DateUtils.addDays(today, -1)), 1);						
		
		endDate = DateUtils.endOfDay(DateUtils.addDays(begDate, 6));
		
		Bundle args = new Bundle();
		args.putBoolean("showAllTxns", true);
		args.putLong("beg_date", begDate.getTime());
		args.putLong("end_date", endDate.getTime());
		args.putString("period_type", "week");
		args.putBoolean("from_spend_summary_activity", true);
		
		weeklyCategoryFragment = new WeeklyCategoryFragment();
		weeklyCategoryFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, weeklyCategoryFragment).commitAllowingStateLoss();
		
		Bundle trendArgs = new Bundle();
		trendArgs.putLong("beg_date", begDate.getTime());
		trendArgs.putLong("end_date", endDate.getTime());
		trendArgs.putString("period_type", "week");
		trendArgs.putString("viewType", "nospend");		
		trendFragment = new TrendFragment();
		trendFragment.setArguments(trendArgs);
		getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();		

		trendFragment.setPeriodListener(new TrendSelectListener() {
			@Override
			public void onSelect(int start, int end) {
				Date begDate = trendFragment.getSelectedPeriod();									
				weeklyCategoryFragment.loadPeriod(begDate);
			}
		});

		
		
	}
	
	/**
	 * Uses the year period containing maxTxnDateForYear, or the one containing today when that
	 * query found nothing or failed.
	 */
	final void showYearlySummaryView()
	{
		Date today = new Date();			
		Date begDate = (maxTxnDateForYear != null) ? PeriodUtils.getPeriodStart("year", maxTxnDateForYear) : PeriodUtils.getPeriodStart("year", today);
		Date endDate = PeriodUtils.getPeriodEnd("year", begDate);
		
		Bundle args = new Bundle();
		args.putBoolean("showAllTxns", true);
		args.putLong("beg_date", begDate.getTime());
		args.putLong("end_date", endDate.getTime());
		args.putString("period_type", "year");
		args.putBoolean("from_spend_summary_activity", true);
		
		yearlyCategoryFragment = new YearlyCategoryFragment();
		yearlyCategoryFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, yearlyCategoryFragment).commitAllowingStateLoss();
		
		Bundle trendArgs = new Bundle();
		trendArgs.putLong("beg_date", begDate.getTime());
		trendArgs.putLong("end_date", endDate.getTime());
		trendArgs.putString("period_type", "year");
		trendArgs.putString("viewType", "nospend");		
		trendFragment = new TrendFragment();
		trendFragment.setArguments(trendArgs);
		getSupportFragmentManager().beginTransaction().replace(R.id.trend_fragment_container, trendFragment).commitAllowingStateLoss();		

		trendFragment.setPeriodListener(new TrendSelectListener() {
			@Override
			public void onSelect(int start, int end) {
				Date begDate = trendFragment.getSelectedPeriod();									
				yearlyCategoryFragment.loadPeriod(begDate);
			}
		});		
		
	}
	
	/**
	 * Saves each chosen position and rebuilds the fragments for it; positions follow the order of
	 * the summary_types array and of SummaryType, and any other position does nothing.
	 */
	private AdapterView.OnItemSelectedListener summarySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(position == 0){
				Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
				selectedSummaryType = SummaryType.Daily; 
				 showDailySummaryView();
			}else if(position == 1){
				Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
				selectedSummaryType = SummaryType.Weekly;
				 showWeeklySummaryView();
			}else if(position == 2){
				Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
				selectedSummaryType = SummaryType.Monthly;
				 showMonthlySummaryView();
			}else if(position == 3){
				Utils.putInt(context, GET_LAST_VIEWED_SUMMARY, position);
				selectedSummaryType = SummaryType.Yearly;
				 showYearlySummaryView();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	
	/**
	 * Feeds summaryTitles to the spinner; item ids are the positions themselves, which the
	 * selection listener maps to summary types.
	 */
	class SummaryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return summaryTitles.length;
		}

		@Override
		public String getItem(int position) {
			return summaryTitles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when the spinner supplies one and inflates summary_item only
			// otherwise.
			View view = convertView;
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.summary_item, null);
			}
			TextView summaryTextView = (TextView) view.findViewById(R.id.summary_text);
			summaryTextView.setText(summaryTitles[position]);
			return view;
		}
		
	}
	
	/**
	 * Only flags the rebuild so it is deferred until onPostResume.
	 */
	@Override
	public void refreshView() {
		this.launchFragments = true;
	}	
}
