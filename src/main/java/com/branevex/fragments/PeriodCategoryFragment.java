/*
 * Shows one period's spending in one of two modes, chosen by showTopOnly. The summary mode shows a
 * total card, up to four top categories, a cash card, the latest transactions and budget widgets.
 * The list mode shows every category with pie charts and a comparison against the previous period.
 * loadData queries the transaction DAO and fills the shared totals and maps; refreshView reads
 * those fields to rebuild the views; populateBarChart draws recent per-period totals from
 * dayTotals when the fragment is opened from the summary screen. onCreateView must run first,
 * because it reads the arguments, binds every view, and builds dateRange, which both loadData and
 * populateBarChart read.
 */
package com.branevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.CategorySpend;
import com.branevex.Utils;
import com.branevex.activities.CategoryActivity;
import com.branevex.animation.HeightAnimation;
import com.branevex.cache.CaseInsensitiveMap;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SetBudgetDialogFragment;
import com.branevex.filter.AccountFilter;
import com.branevex.graph.BarEntry;
import com.branevex.graph.BarGraph;
import com.branevex.graph.PieGraph;
import com.branevex.graph.PieSlice;
import com.branevex.utils.DateUtils;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.PeriodUtils;
import com.branevex.utils.StringUtils;
import com.branevex.utils.TextSizeUtils;
import com.branevex.views.circularprogress.CircularProgressConfig;
import com.branevex.views.circularprogress.CircularProgressImageView;
import com.branevex.whizlib.R;

import java.io.File;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered as the big pie chart's value-selected listener in onCreateView, so tapping a slice of
 * that chart calls onValueSelected.
 */
public class PeriodCategoryFragment extends BaseFragment implements com.github.mikephil.charting.listener.OnChartValueSelectedListener {

    public TextView totalSpend;
    private View spendContainer;
    private View cashWdlContainer;
    private View latestTxnWrapper;
    private TextView categoryTitle;
    private TextView accountTypeView;
    private ImageView addTxnButton;
    private LinearLayout latestTxnContainer;

    private LinearLayout txnListContainer;
    private TextView txnTitle;

    private LinearLayout categoryListContainer;
    private LinearLayout categoryIconContainer;
    private View topCategoryContainer;
    private View topCategoryHeader;
    private TextView noCategoryMsg;

    private View allSpendAreasBtn;
    private View spendBreakdownBtn;

    PieChart piechart;
    PieChart bigPieChart;
    private View bottomNavContainer;

    Context hostActivity;
    private boolean showTopOnly;
    private TextView spendPeriodView;
    private boolean viewSummary;
    private boolean firstTimeLoad;
    private boolean fromSummaryActivity;
    private boolean fromSpendSummaryActivity;
    private boolean fromCategoryActivity;

    /**
     * Spend per category for the current period, keyed by category id; the case-insensitive map
     * lets ids that differ only in letter case share one entry.
     */
    private Map<String, CategorySpend> categorySpendMap = new CaseInsensitiveMap<>();

    private List<UserTransaction> latestTransactions;
    private ProgressBar cashWdlSpendBar;
    private TextView cashWdlTotal;
    private TextView cashWdlRemaining;
    private TextView cashSpentView;
    private TextView cashWdlSpendPeriod;
    private TextView daysLeftTextView ;

    View categoryTitleContainer;
    private TextView filterLabel;
    private CardView topSpendAreaCard;
    private CircularProgressImageView cashCircularProgress;
    private TextView insideTextHidden;
    private int monthlyBudget;

    /**
     * Trend totals keyed by the period start that PeriodUtils.getPeriodStart returns;
     * populateBarChart finds them only when a dateRange entry equals that key exactly.
     */
    private HashMap<Date, DayTotal> dayTotals = new HashMap<Date, DayTotal>();
    private BarGraph barChart;
    private View graphContainer;
    /**
     * Period starts ordered oldest first and ending at begDate; onCreateView rebuilds it, and both
     * loadData and populateBarChart read its entries.
     */
    private List<Date> dateRange = new ArrayList<>();
    /**
     * Read from the "topcats.show.all" preference in onResume; when false, summary mode stops
     * after four category items.
     */
    private boolean showAllTopCategories;

    /**
     * While true, back presses shrink the big pie and refreshView skips the title animation.
     */
    boolean showingBigPie = false;

    /**
     * Sum of every expense in the period, including transactions whose category is not in the
     * cache, so category shares below can add up to less than the whole.
     */
    private double totalSpent = 0;
    /**
     * Cash totals rebuilt by loadData from the period's cash transactions; the cash card shows
     * withdrawals plus forwarded amount as the cash available.
     */
    private double cashWithdrawals = 0;
    private double cashSpent = 0;
    private double cashForwardAmount = 0;
    private RelativeLayout budgetSummaryInfo;
    private PieGraph budgetPieGraph;
    private TextView insideText;
    private TextView monthlyBudgetText;
    private double amountDueThisMonth;


    int titleHeight;

    /**
     * Spend per category for the period before begDate, filled only in list mode for months and in
     * both modes for years; when it is empty, no "more than last" line is set.
     */
    private Map<String, CategorySpend> previousCategorySpend =  new CaseInsensitiveMap<>();
    private boolean showPrevious = false;

    /**
     * Recomputed in ring-budget mode as the percentage of the monthly budget not yet spent, which
     * goes negative when spending passes the budget.
     */
    double budgetPercent = -1;
    /**
     * Period start whose bar populateBarChart draws in the selected colour; it matches only if it
     * equals one of the dateRange entries.
     */
    Date selectedDate = DateUtils.startOfMonth(null);
    /**
     * Day and month format used for the dates in the latest-transactions list.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");

    private CardView budgetContainerCard;
    private TextView safeToSpendView;
    private TextView daysLeftView;
    private LinearLayout budgetSummaryHidden;
    private LinearLayout billsDueContainer;
    private TextView billsDueView;

    /**
     * Shared by both pie charts so they get the same percent formatting, white value text and
     * initial no-highlight state; refreshView turns highlighting back on for the big chart only.
     */
    private static com.github.mikephil.charting.data.PieData createPieData(List<String> xValues, com.github.mikephil.charting.data.PieDataSet set){
        com.github.mikephil.charting.data.PieData d = new com.github.mikephil.charting.data.PieData(xValues, set);
        d.setValueFormatter(new com.github.mikephil.charting.utils.PercentFormatter());
        d.setValueTextSize(12f);
        d.setHighlightEnabled(false);
        d.setValueTextColor(Color.WHITE);
        return d;
    }

    /**
     * Builds the slice set with no gap between slices, a 5-unit shift for a selected slice, and no
     * value labels drawn on the slices; the colour list must follow the same order as the values.
     */
    private static com.github.mikephil.charting.data.PieDataSet createPieDataSet(List<com.github.mikephil.charting.data.Entry> values, List<Integer> tcolors) {
        com.github.mikephil.charting.data.PieDataSet ds = new com.github.mikephil.charting.data.PieDataSet(values, "");
        ds.setSliceSpace(0f);
        ds.setSelectionShift(5f);
        ds.setDrawValues(false);
        ds.setColors(tcolors);
        return ds;
    }

    /**
     * Shows a tag only when the account filter has any selected account or label; the business and
     * personal tags each need that side alone, and every other mix gets the combined tag. A null
     * view or a null filter leaves everything unchanged.
     */
    private void applyTagStyle(TextView filterLabel) {
        if(filterLabel == null){
            return;
        }
        AccountFilter filter  = AccountFilter.getInstance();
        if(filter == null) return;

        // With no accounts and no labels selected the tag is hidden, whatever the business or
        // personal flags say.
        if( filter.getSelectedAccounts().size() != 0 || filter.getSelectedLabels().size() != 0){
            filterLabel.setVisibility(View.VISIBLE);
            if(filter.isBusinessSelected() && !filter.isPersonalSelected()){
                filterLabel.setText("business".toUpperCase());
                filterLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));;
            } else if(!filter.isBusinessSelected() && filter.isPersonalSelected()){
                filterLabel.setText("personal".toUpperCase());
                filterLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));;
            } else {
                filterLabel.setText("PERSONAL/BUSINESS");
                filterLabel.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));;
            }
        } else {
            filterLabel.setVisibility(View.GONE);
        }
    }

    public PeriodCategoryFragment() {
        super();
    }

    /**
     * Grows the title container from its current measured height to 256dp over 500 ms; the start
     * height is kept in titleHeight so it is still available after the animation.
     */
    final void animateTitleContainer() {
        titleHeight = categoryTitleContainer.getMeasuredHeight();
        // Converts 256dp to pixels for this screen's density, so the expanded height looks the
        // same on every display.
        int newHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, getResources().getDisplayMetrics());
        HeightAnimation a = new HeightAnimation(categoryTitleContainer, newHeightPx, true, titleHeight);
        a.setDuration(500);
        a.setAnimationListener(new TitleAnimationListener(this));
        categoryTitleContainer.startAnimation(a);
    }

    /**
     * Scales the big pie down to 20% on both axes at once; PieShrinkListener receives the animator
     * callbacks when the scale changes.
     */
    final void animateBigPieShrink() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(bigPieChart, pvhX, pvhY);
        scaleAnimation.addListener(new PieShrinkListener(this));
        scaleAnimation.start();
    }

    /**
     * Runs the base reset first, then drops the category totals and the latest transactions, so a
     * later refreshView cannot draw data from the previous period.
     */
    @Override
    protected final void resetData() {
        super.resetData();
        categorySpendMap.clear();
        latestTransactions = null;
    }

    /**
     * While the big pie is showing and the small chart has at least one value, back starts the
     * shrink animation and returns false without calling the base handler; in every other case the
     * base class decides.
     */
    @Override
    public final boolean handleBackPressed() {
        if (AppConfig.pieChartAnimationEnabled && showingBigPie && (piechart.getData().getYValCount() > 0)) {
            animateBigPieShrink();
            return false;
        } else {
            return super.handleBackPressed();
        }
    }

    /**
     * Fills the totals that refreshView and populateBarChart draw. It needs an attached activity
     * and a connection; if either is missing it returns and keeps the earlier values. Any
     * exception is logged and ends the load with whatever has been gathered so far.
     */
    @Override
    protected final void loadData() {
        if(getActivity() == null){
            return;
        }
        ConnectionSource connection = getConnection();
        if (connection == null) {
            return;
        }

        try {
            // Reset before any query so that totals from the previous load are never added to this
            // one.
            totalSpent = 0;
            categorySpendMap.clear();
            previousCategorySpend.clear();
            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection, true);
            List<UserTransaction> txns = dao.getExpenseTxnList(begDate, endDate);
            // The comparison period is the year start before begDate up to the day before begDate
            // when periodType is "year", and otherwise the whole calendar month before begDate.
            Date previousBeg = null, previousEnd = null;
            List<UserTransaction> previousMonthTxns = Collections.emptyList();
            if("year".equalsIgnoreCase(periodType)) {
                previousBeg = DateUtils.getPreviousYearStart(begDate);
                previousEnd = DateUtils.addDays(begDate,-1);
            }
            else {
                previousBeg = DateUtils.startOfMonth(DateUtils.addDays(begDate,-1));
                previousEnd = DateUtils.endOfMonth(previousBeg);
            }

            // In view-summary month mode, an empty current month falls back to the month before it
            // if that month has expenses. begDate and endDate then move back one month, the
            // comparison period moves back too, and the earlier list becomes the main list, so the
            // screen shows the last month that has data.
            if(viewSummary == true && "month".equalsIgnoreCase(periodType) && txns.isEmpty()) {
                previousMonthTxns = dao.getExpenseTxnList(previousBeg, previousEnd);
                if(!previousMonthTxns.isEmpty()) {
                    begDate = previousBeg;
                    endDate = previousEnd;
                    previousBeg = DateUtils.startOfMonth(DateUtils.addDays(begDate,-1));
                    previousEnd = DateUtils.endOfMonth(previousBeg);
                    txns = previousMonthTxns;
                }
            }

            // Previous-period totals are loaded for months only in list mode, but for years in
            // both modes; week and day periods never get a comparison.
            if ((this.showTopOnly == false && "month".equalsIgnoreCase(periodType)) || "year".equalsIgnoreCase(periodType))
            {
                List<UserTransaction> previousTxns = dao.getExpenseTxnList(previousBeg, previousEnd);
                for(UserTransaction trans : previousTxns)
                {
                    // Looks up the category for each transaction in the shared cache; transactions
                    // whose category id is not found add nothing to previousCategorySpend.
                    MasterDataCache dataCache1= MasterDataCache.getInstance(getActivity());
                    Map<String, Category> categoryLookup1 = dataCache1.getCategoryMap();
                    Category cat = categoryLookup1.get(trans.getCategoryId());
                    CategorySpend catSpend1 = null;
                    if (cat != null)
                    {
                        catSpend1 = previousCategorySpend.get(cat.getCategoryId());
                    }
                    // Creates the per-category entry on the first transaction of that category, so
                    // later transactions with the same id add to one running total.
                    if (catSpend1 == null && cat != null)
                    {
                        catSpend1 = new CategorySpend(cat);
                        previousCategorySpend.put(catSpend1.getCategory().getCategoryId(), catSpend1);
                    }
                    if (catSpend1 != null)
                    {
                        catSpend1.addAmount(trans.getAmount());
                    }
                }
            }
            // Only summary mode shows the latest transactions, so the list mode skips this query
            // and keeps latestTransactions as it was.
            if(this.showTopOnly)
            {
                this.latestTransactions = dao.getLatestThreeExpenseAndReimbursementTxnList(begDate, endDate);
            }
            // Same grouping as the previous-period loop, but into categorySpendMap; totalSpent
            // still counts transactions whose category is missing from the cache.
            for (UserTransaction txn : txns) {
                MasterDataCache dataCache= MasterDataCache.getInstance(getActivity());
                Map<String, Category> categoryLookup = dataCache.getCategoryMap();
                Category cat = categoryLookup.get(txn.getCategoryId());
                CategorySpend catSpend = null;
                if (cat != null) {
                    catSpend = categorySpendMap.get(cat.getCategoryId());
                }
                if (catSpend == null && cat != null) {
                    catSpend = new CategorySpend(cat);
                    categorySpendMap.put(catSpend.getCategory().getCategoryId(), catSpend);
                }
                if (catSpend != null) {
                    catSpend.addAmount(txn.getAmount());
                }
                // For example, expenses of 300 and 200 in one category plus 100 with an unknown
                // category give that category 500 and totalSpent 600.
                totalSpent += txn.getAmount();
            }

            // All three cash totals restart at zero, because the loop below only adds to them.
            cashWithdrawals = cashSpent = cashForwardAmount = 0.0;
            for (UserTransaction txn : dao.getCashTransactions(begDate, endDate)) {
                String msgType = txn.getMsgType();
                String subType = txn.getMsgSubType();
                String txnType = txn.getTxnType();
                // Debits split three ways: withdrawals and their reversals add their raw amount to
                // cashWithdrawals, cash spends add the effective amount from
                // BaseTransactionsFragment, and cash forwards lower cashForwardAmount. Debits of
                // any other type are ignored.
                if ("debit-transaction".equalsIgnoreCase(msgType)) {
                    if ("cash-withdrawal".equalsIgnoreCase(txnType)
                            || "cash-withdrawal-reversal".equalsIgnoreCase(txnType)) {
                        cashWithdrawals += txn.getAmount();
                    } else if("cash-spend".equalsIgnoreCase(txnType)) {
                        // getEffectiveAmount is used here instead of the raw amount, unlike the
                        // withdrawal branch above.
                        cashSpent += BaseTransactionsFragment.getEffectiveAmount(txn);
                    } else if("cash-forward".equalsIgnoreCase(txnType)) {
                        cashForwardAmount -= txn.getAmount();
                    }
                } else if ("credit-transaction".equalsIgnoreCase(msgType)) {
                    // Every credit in the cash list adds to the forwarded amount, whatever its
                    // transaction type.
                    cashForwardAmount += txn.getAmount();
                }
            }

            // Only the summary screen shows the trend bar chart, so the trend query and the
            // bills-due lookup run only in that case.
            if (!fromSummaryActivity) {
                return;
            }
            dayTotals.clear();

            // dateRange.get(0) is the oldest period start that onCreateView built, so the trend
            // query covers the whole charted range up to endDate.
            Log.w("PeriodCategoryFragment", "fetching txns for period: " + dateRange.get(0) + " - " + endDate);

            List<UserTransaction> txnList;
            // Month periods use the monthly trend query; day, week and year periods all use
            // getExpenseTrend.
            if ("month".equalsIgnoreCase(periodType)) {
                txnList = dao.getExpenseTrendMonthly(dateRange.get(0), endDate);
            } else {
                txnList = dao.getExpenseTrend(dateRange.get(0), endDate);
            }
            Log.w("PeriodCategoryFragment", "got txn count: " + txnList.size());

            // Each trend transaction is moved to the start of its period, so all transactions in
            // the same week, for example, add to one DayTotal amount and count.
            for (UserTransaction txn : txnList) {
                Date dt = PeriodUtils.getPeriodStart(periodType, txn.getTxnDate());
                DayTotal dayTotal = this.dayTotals.get(dt);
                if (dayTotal == null) {
                    dayTotal = new DayTotal(this);
                    dayTotals.put(dt, dayTotal);
                }
                dayTotal.amount += txn.getAmount();
                dayTotal.count++;
            }
            // Bills still due this month; the ring budget in refreshView subtracts this from what
            // is safe to spend.
            amountDueThisMonth = DaoFactory.getUserBillDao(connection).getAmountDueThisMonth();

        } catch(Exception e) {
            Log.e("PeriodCategoryFragment", "error initializing category data", e);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The base class runs its own view setup first; the view it would return is not used,
        // because this method inflates and returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        Bundle bundle = getArguments();
        // A missing "showTopOnly" means top-only mode (unless "showAllTxns" asks for the full list,
        // as the spend analysis does), and every other missing flag means false.
        // The fragment must be created with arguments.
        this.showTopOnly = bundle
                .containsKey("showTopOnly") ? bundle.getBoolean("showTopOnly")
                : !bundle.getBoolean("showAllTxns", false);
        this.viewSummary = bundle
                .containsKey("view_summary") && bundle.getBoolean("view_summary") ? true
                : false;
        this.firstTimeLoad = bundle
                .containsKey("first_time_load") && bundle.getBoolean("first_time_load") ? true
                : false;
        this.fromSummaryActivity = bundle
                .containsKey("from_summary_activity") && bundle.getBoolean("from_summary_activity") ? true
                : false;
        this.fromSpendSummaryActivity = bundle
                .containsKey("from_spend_summary_activity")
                && bundle.getBoolean("from_spend_summary_activity") ? true
                : false;
        this.fromCategoryActivity = bundle
                .containsKey("from_category_activity") && bundle.getBoolean("from_category_activity") ? true
                : false;
        // Inflated without attaching to the container; the fragment framework attaches the
        // returned view itself.
        View v = inflater.inflate(R.layout.fragment_category, container,
                false);

        loadingBar = v.findViewById(R.id.progress_bar);

        categoryTitleContainer = v
                .findViewById(R.id.category_title_container);
        spendContainer = v.findViewById(R.id.spend_container);

        latestTxnContainer = (LinearLayout) v.findViewById(R.id.latest_txn_container);
        spendBreakdownBtn = v.findViewById(R.id.spend_breakdown_btn);
        topSpendAreaCard = (CardView) v.findViewById(R.id.top_spend_area_card);
        graphContainer = v.findViewById(R.id.graph_container);
        barChart = (BarGraph) v.findViewById(R.id.barchart);

        insideText = (TextView)v.findViewById(R.id.inside_text);
        monthlyBudgetText = (TextView)v.findViewById(R.id.monthly_budget_text);
        budgetPieGraph = (PieGraph)v.findViewById(R.id.budget_piegraph);
        budgetContainerCard = (CardView)v.findViewById(R.id.budget_container_card);
        budgetSummaryInfo = (RelativeLayout)v.findViewById(R.id.budget_summary_info_container);

        budgetSummaryHidden = (LinearLayout)v.findViewById(R.id.budget_summary_info_container_hidden);
        cashCircularProgress = (CircularProgressImageView)v.findViewById(R.id.cpimv_cash);
        insideTextHidden = (TextView)v.findViewById(R.id.inside_text_hidden);
        daysLeftView= (TextView)v.findViewById(R.id.txv_days_left);
        daysLeftTextView =(TextView)v.findViewById(R.id.txv_days_left_text);
        safeToSpendView = (TextView)v.findViewById(R.id.txv_safe_to_Spend);
        billsDueView = (TextView)v.findViewById(R.id.bills_due_this_month);
        billsDueContainer = (LinearLayout)v.findViewById(R.id.bills_due_this_month_container);

        // Only month, year, day and week periods get a tap target on the spend card; for any other
        // type the breakdown button is hidden and the card gets no click listener.
        if(!"month".equalsIgnoreCase(periodType) && !"year".equalsIgnoreCase(periodType)
                && !"day".equalsIgnoreCase(periodType) &&!"week".equalsIgnoreCase(periodType) ){
            spendBreakdownBtn.setVisibility(View.INVISIBLE);
        }
        else{
            spendContainer.setOnClickListener(new SpendClickListener(this));
        }

        latestTxnContainer.setOnClickListener(new LatestTxnClickListener(this));

        allSpendAreasBtn = v.findViewById(R.id.all_spend_areas_btn);

        totalSpend = (TextView) v.findViewById(R.id.totalSpend);
        spendPeriodView = (TextView) v
                .findViewById(R.id.spend_period);
        accountTypeView = (TextView) v.findViewById(R.id.account_type_tv);
        cashWdlContainer = v.findViewById(R.id.cash_wdl_container);
        cashWdlSpendBar = (ProgressBar) v.findViewById(R.id.cash_wdl_spend_bar);
        cashWdlTotal = (TextView) v.findViewById(R.id.cash_wdl_total);
        cashWdlRemaining = (TextView) v.findViewById(R.id.cash_wdl_remaining);
        cashSpentView = (TextView)v.findViewById(R.id.cash_spent);
        cashWdlSpendPeriod = (TextView) v.findViewById(R.id.cash_wdl_spend_period);

        // The cash card gets a click handler for the same four period types.
        if("month".equalsIgnoreCase(periodType) || "year".equalsIgnoreCase(periodType)
                || "day".equalsIgnoreCase(periodType) || "week".equalsIgnoreCase(periodType)) {
            cashWdlContainer.setOnClickListener(new CashWdlClickListener(this));
        }
        latestTxnWrapper = v.findViewById(R.id.latestTxnContainer);
        txnTitle = (TextView) v.findViewById(R.id.txn_title);

        txnListContainer = (LinearLayout) v.findViewById(R.id.txn_list_container);
        addTxnButton = (ImageView) v.findViewById(R.id.add_txn_btn);
        addTxnButton.setOnClickListener(new AddTxnClickListener(this));

        txnTitle.setText("Latest Transactions");

        categoryIconContainer = (LinearLayout) v.findViewById(R.id.category_icon_container);
        topCategoryContainer = v.findViewById(R.id.top_category_container);
        topCategoryHeader = v.findViewById(R.id.top_category_header);
        noCategoryMsg = (TextView) v.findViewById(R.id.no_category_msg);

        categoryTitle = (TextView) v.findViewById(R.id.category_title);
        filterLabel = (TextView) v.findViewById(R.id.filter_label_tv);
        categoryListContainer = (LinearLayout) v.findViewById(R.id.category_list_container);
        bottomNavContainer = v.findViewById(R.id.bottom_nav_container);

        piechart = (PieChart) v.findViewById(R.id.piegraph);
        piechart.setClickable(true);
        bigPieChart = (PieChart) v.findViewById(R.id.piegraph_big);
        // Gives the big chart an explicit PieChartRenderer built from its own animator and
        // viewport handler.
        bigPieChart.setRenderer(new com.github.mikephil.charting.renderer.PieChartRenderer(bigPieChart, bigPieChart.getAnimator(), bigPieChart.getViewPortHandler()));
        // The touch listener that grows the small pie into the big one is attached only when pie
        // animation is enabled; without it the small chart only shows data.
        if (AppConfig.pieChartAnimationEnabled) {
            piechart.setOnTouchListener(new PieTouchListener(this));
        }
        bigPieChart.setOnChartValueSelectedListener(this);

        // Coming from the category screen hides the top-spend card here, but the summary branch
        // below makes it visible again when showTopOnly is true.
        if(fromCategoryActivity){
            topSpendAreaCard.setVisibility(View.GONE);
        }

        // The bar chart area appears only for the summary screen, matching the trend data that
        // loadData loads only in that case.
        if(!fromSummaryActivity){
            graphContainer.setVisibility(View.GONE);
        } else {
            graphContainer.setVisibility(View.VISIBLE);
        }

        // List mode hides the summary cards and the latest transactions and shows a title with the
        // formatted period instead; its title container cannot be clicked.
        if(this.showTopOnly == false) {
            spendContainer.setVisibility(View.GONE);
            latestTxnWrapper.setVisibility(View.GONE);

            categoryTitleContainer.setClickable(false);
            categoryTitleContainer.setVisibility(View.VISIBLE);
            topSpendAreaCard.setVisibility(View.GONE);

            categoryTitle.setText(PeriodFormatter.format(periodType, begDate, endDate));
        }
        else {
            topCategoryHeader.setClickable(true);
            topCategoryHeader.setOnClickListener(new HeaderClickListener(this));

            graphContainer.setOnClickListener(new GraphClickListener(this));

            latestTxnWrapper.setVisibility(View.VISIBLE);
            categoryTitleContainer.setVisibility(View.GONE);
            topSpendAreaCard.setVisibility(View.VISIBLE);

        }

        // Each branch inserts at index 0 while stepping back from begDate, so the list ends up
        // oldest first with begDate last. Month mode, for example, gives the twelve month starts
        // up to begDate's month. An unknown period type leaves the list empty.
        dateRange.clear();
        if ("month".equalsIgnoreCase(periodType)) {
            Date d = begDate;
            for (int i = 0; i < 12; ++i) {
                dateRange.add(0, d);
                d = DateUtils.addMonths(d, -1);
            }
        } else if ("week".equalsIgnoreCase(periodType)) {
            Date d = begDate;
            for (int i = 0; i < 25; ++i) {
                dateRange.add(0, d);
                d = DateUtils.addDays(d, -7);
            }
        } else if ("day".equalsIgnoreCase(periodType)) {
            Date d = begDate;
            for (int i = 0; i < 30; ++i) {
                dateRange.add(0, d);
                d = DateUtils.addDays(d, -1);
            }
        } else if ("year".equalsIgnoreCase(periodType)) {
        	Date d = begDate;
        	for(int i = 0 ; i < 6; ++i) {
        		dateRange.add(0, d);
        		d = DateUtils.addMonths(d, -12);
        	}
        }

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() != null){
            // Read on every resume so that changes to the preference made on other screens apply
            // at the next refreshView.
            this.showAllTopCategories = Utils.getBoolean(getActivity(), "topcats.show.all", false);
        }
    }

    @Override
    public final void refreshView() {
        if (getActivity() != null) {
            // Summary mode decides which budget widget to show. The ring needs a positive budget,
            // budgetRingEnabled together with the "topcats.show.all" flag, and the summary screen
            // with a personal-only filter.
            if (showTopOnly) {
                applyTagStyle(accountTypeView);

                budgetContainerCard.setVisibility(View.VISIBLE);
                AccountFilter filter = AccountFilter.getInstance();
                boolean isPersonalOnly = false;
                // No filter selection counts as personal-only, just like a filter that selects
                // personal without business.
                if ((filter.getSelectedAccounts().size() == 0
                        && filter.getSelectedLabels().size() == 0) ||
                        (filter.isPersonalSelected() && !filter.isBusinessSelected())
                        ) {
                    isPersonalOnly = true;
                }

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A missing preference reads as 0, which hides the budget summary entirely.
                this.monthlyBudget = sp.getInt("pref_key_set_budget", 0);
                if (monthlyBudget > 0) {
                    boolean showOld = Utils.getBoolean(getActivity(), "topcats.show.all", false);
                    // When the ring is disabled or the flag is off, the half-ring graph is used;
                    // it is visible only on the summary screen with the personal-only view.
                    if(!AppConfig.budgetRingEnabled || !showOld) {
                        if(fromSummaryActivity && isPersonalOnly) {
                            budgetSummaryInfo.setVisibility(View.VISIBLE);
                        } else {
                            budgetSummaryInfo.setVisibility(View.GONE);
                        }
                        budgetSummaryHidden.setVisibility(View.GONE);

                        budgetSummaryInfo.setOnClickListener(new BudgetInfoClickListener(this));

                        monthlyBudgetText.setText("Monthly budget  " + Utils.getCurrencyFormatNoDecimals().format(monthlyBudget));
                        // The spend is rounded up to whole units before the subtraction, so
                        // 2499.10 spent of a 10000 budget leaves 7500 available.
                        totalSpent = Math.ceil(totalSpent);
                        int budget = (int)monthlyBudget - (int)totalSpent;
                        if(budget >=0) {
                            insideText.setTextColor(getActivity().getResources().getColor(R.color.credit_color));
                            insideText.setText("Available to spend  " + Utils.getCurrencyFormatNoDecimals().format(budget));

                            budgetPieGraph.removeSlices();
                            budgetPieGraph.setStartAngle(-180f);
                            // The visible ring is a half circle of 50 units, and a fourth slice of
                            // 50 uncoloured units fills the rest. Spending 2500 of 10000 gives
                            // 12.5 units for the spent slice and 37.5 for the available slice.
                            float amountSpentAngle = (float) ((totalSpent * 50)/(monthlyBudget*1.0f));
                            PieSlice slice1 = new PieSlice();
                            slice1.setColor(getActivity().getResources().getColor(R.color.credit_color));
                            slice1.setValue(0f);
                            slice1.setTitle("Spend");
                            slice1.setGoalValue(50 - amountSpentAngle);
                            budgetPieGraph.addSlice(slice1);

                            PieSlice slice2 = new PieSlice();
                            slice2.setColor(getActivity().getResources().getColor(R.color.budget_spent));
                            slice2.setValue(0f);
                            slice2.setTitle("Left");
                            slice2.setGoalValue(amountSpentAngle);
                            budgetPieGraph.addSlice(slice2);

                            PieSlice slice3 = new PieSlice();
                            slice3.setColor(0);
                            slice3.setValue(0f);
                            slice3.setTitle("Hidden");
                            slice3.setGoalValue(50);
                            budgetPieGraph.addSlice(slice3);
                            budgetPieGraph.setAnimationDuration(1500);
                            budgetPieGraph.animateSlices();

                        }
                        else if (budget < 0){
                            budget = Math.abs(budget);
                            insideText.setTextColor(getActivity().getResources().getColor(R.color.budget_spent));
                            insideText.setText("Over spent by  "+Utils.getCurrencyFormatNoDecimals().format(budget));

                            budgetPieGraph.removeSlices();
                            budgetPieGraph.removeSlices();
                            budgetPieGraph.setStartAngle(-180f);
                            float angleTemp = 0;
                            PieSlice slice1 = new PieSlice();
                            slice1.setColor(getActivity().getResources().getColor(R.color.credit_color));
                            slice1.setValue(0f);
                            slice1.setTitle("Spend");
                            slice1.setGoalValue(angleTemp);
                            budgetPieGraph.addSlice(slice1);

                            PieSlice slice2 = new PieSlice();
                            slice2.setColor(getActivity().getResources().getColor(R.color.budget_spent));
                            slice2.setValue(0f);
                            slice2.setTitle("Left");
                            slice2.setGoalValue(50);
                            budgetPieGraph.addSlice(slice2);

                            PieSlice slice3 = new PieSlice();
                            slice3.setColor(0);
                            slice3.setValue(0f);
                            slice3.setTitle("Hidden");
                            slice3.setGoalValue(50);
                            budgetPieGraph.addSlice(slice3);
                            budgetPieGraph.setAnimationDuration(1500);
                            budgetPieGraph.animateSlices();
                        }
                    } else {
                        // Ring mode, shown only on the summary screen with a personal-only filter;
                        // in every other case the hidden summary stays gone.
                        if(fromSummaryActivity && isPersonalOnly) {
                            budgetSummaryHidden.setVisibility(View.VISIBLE);
                            budgetSummaryHidden.setOnClickListener(new BudgetSummaryClickListener(this));
                            totalSpent = Math.ceil(totalSpent);
                            // For example, a budget of 10000 with 4000 spent gives 60, and 12000
                            // spent gives -20.
                            budgetPercent = (float)(monthlyBudget - totalSpent)/(float)monthlyBudget*100;
                            if(budgetPercent != -1){
                                // Bills due as a whole percentage of the budget, truncated toward
                                // zero; 1000 due on 10000 gives 10.
                                int spentpercentage = (int)((amountDueThisMonth/monthlyBudget)*100);
                                // With 60 unspent and 10 due, 50% remains. The colour is decided
                                // while the sign is still known, because the value is made
                                // positive below.
                                int availabelpercentage = (int)(budgetPercent-spentpercentage);
                                // the ring colour follows the sign before the percentage is made positive
                                boolean availableToSpendGreen = availabelpercentage > 0;
                                if(spentpercentage<0){
                                    spentpercentage = 0;
                                }
                                if(availabelpercentage<0){
                                    availabelpercentage = availabelpercentage*-1;
                                }
                                // If both shares together pass 100, the available share is reduced
                                // in proportion and the bills take the rest. Available 80 and
                                // bills 40 give an excess of 20; 80 minus 20*80/100 leaves 64, and
                                // the bills become 36.
                                if(availabelpercentage+spentpercentage > 100){
                                    availabelpercentage-=(((availabelpercentage+spentpercentage)-100)*availabelpercentage)/100;
                                    spentpercentage = 100-availabelpercentage;
                                }
                                // Passes the available share, then the available-plus-bills share;
                                // the first colour is blue when money remains and red otherwise,
                                // followed by orange and a light grey.
                                CircularProgressConfig config = new CircularProgressConfig(availabelpercentage, availabelpercentage+spentpercentage,availableToSpendGreen ? getResources().getColor(R.color.holo_blue) : getResources().getColor(R.color.holo_red),getResources().getColor(R.color.holo_orange), Color.parseColor("#e6e6e6"));
                                cashCircularProgress.setProgressConfig(config);
                                // Safe-to-spend subtracts both the spending and the unpaid bills:
                                // 10000 - (4000 + 1000) leaves 5000.
                                float amountAvailableToSpend = (float) (monthlyBudget-(totalSpent+amountDueThisMonth));
                                Date endDate = DateUtils.endOfDay(DateUtils.endOfMonth(new Date()));
                                Date startDate = DateUtils.startOfDay(new Date());
                                // Counts from the start of today to the end of this month plus
                                // one; a result of 1 or less selects the singular label.
                                long daysLeft = DateUtils.getDaysBetween(startDate, endDate)+1;

                                daysLeftView.setText(String.valueOf(daysLeft));
                                if(daysLeft > 1) {
                                    daysLeftTextView.setText("Days left");
                                }
                                else{
                                    daysLeftTextView.setText("Day left");
                                }
                                // A negative amount is shown as its absolute value in red,
                                // labelled "Over budget"; text size is picked from the formatted
                                // string length in both branches.
                                if(amountAvailableToSpend<0){
                                    amountAvailableToSpend = Math.abs(amountAvailableToSpend);
                                    insideTextHidden.setText(Utils.getCurrencyFormatNoDecimals().format(amountAvailableToSpend));
                                    insideTextHidden.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtils.getTextSize(insideTextHidden.getText().toString()));

                                    safeToSpendView.setText("Over budget");
                                    safeToSpendView.setTextColor(getResources().getColor(R.color.due_red));
                                    insideTextHidden.setTextColor(getResources().getColor(R.color.due_red));
                                }

                                else{
                                    safeToSpendView.setText("Safe to spend");
                                    safeToSpendView.setTextColor(getResources().getColor(R.color.grey));
                                    insideTextHidden.setTextColor( getResources().getColor(R.color.black));
                                    insideTextHidden.setText(Utils.getCurrencyFormatNoDecimals().format(amountAvailableToSpend));
                                    insideTextHidden.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeUtils.getTextSize(insideTextHidden.getText().toString()));
                                }

                            }
                            // The bills row appears only when something is still due this month.
                            if(amountDueThisMonth > 0) {
                                billsDueContainer.setVisibility(View.VISIBLE);
                                billsDueView.setText(Utils.getCurrencyFormatNoDecimals().format(amountDueThisMonth));
                            }
                            else{
                                billsDueContainer.setVisibility(View.GONE);
                            }
                        } else {
                            budgetSummaryHidden.setVisibility(View.GONE);
                        }

                        // The ring replaces the half-ring summary, so the latter is always hidden
                        // in this branch.
                        budgetSummaryInfo.setVisibility(View.GONE);
                    }
                } else {
                    budgetSummaryInfo.setVisibility(View.GONE);
                }

            } else {
                // List mode shows the filter tag on the title instead of on the account-type view,
                // and hides the budget card.
                applyTagStyle(this.filterLabel);
                budgetContainerCard.setVisibility(View.GONE);
            }
            spendPeriodView.setText(PeriodFormatter.format(periodType, begDate, endDate));
            cashWdlSpendPeriod.setText(PeriodFormatter.format(periodType, begDate, endDate));
            categoryTitle.setText(PeriodFormatter.format(periodType, begDate, endDate));
            // Only the container for the current mode is cleared; the other mode's container is
            // hidden further down.
            if (showTopOnly) {
                categoryIconContainer.removeAllViews();
            } else {
                categoryListContainer.removeAllViews();
            }
            // Sorted with CategorySpendComparator; the pie slices and the rows below both follow
            // this order.
            List<CategorySpend> sortedCategorySpends = new ArrayList<CategorySpend>(categorySpendMap.values());
            Collections.sort(sortedCategorySpends, new CategorySpendComparator(this));
            // Both pies are rebuilt only in list mode; summary mode leaves them as they are.
            if(piechart != null && !showTopOnly) {
                piechart.clear();
                bigPieChart.clear();
                com.github.mikephil.charting.utils.PieChartHelper.setup(piechart, false, null, false);
                com.github.mikephil.charting.utils.PieChartHelper.setup(bigPieChart, true, this, true);
                ArrayList<String> xVals = new ArrayList<String>();
                List<Integer> ccolors = new ArrayList<>();
                List<com.github.mikephil.charting.data.Entry> yVal = new ArrayList<>();
                // The pie total is the sum of category spends, not totalSpent, so the slices cover
                // only categorised spending.
                double sumSizes = 0;
                for(CategorySpend categorySpend : sortedCategorySpends) {
                    sumSizes += categorySpend.getAmount();
                }
                int j = 0;
                for (CategorySpend categorySpend : sortedCategorySpends) {
                    Category category = categorySpend.getCategory();
                    int colorCode = category != null ? category.getColorCode() : 0;
                    // A zero colour code falls back to the first palette colour, so no slice is
                    // drawn with colour 0.
                    if(colorCode ==0){
                        colorCode = Utils.COLORS[0];
                    }
                    ccolors.add(colorCode);

                    int colohhrSelectedCode = category != null? category.getColorSelectedCode() : 0;
                    if(colohhrSelectedCode == 0){
                        colohhrSelectedCode = Utils.TRANSCOLORS[0];
                    }
                    xVals.add(categorySpend.getCategory().getName());
                    // Each entry holds the category's share as a fraction; 300 of 1200 gives 0.25,
                    // which onValueSelected shows as 25%.
                    float ppercent = (float) ((categorySpend.getAmount()/sumSizes)%100);
                    com.github.mikephil.charting.data.Entry entry = new com.github.mikephil.charting.data.Entry(ppercent, j);
                    yVal.add(entry);
                    j++;
                }
                // With animation enabled, the chart matching the current state is shown only when
                // there is at least one category.
                if(AppConfig.pieChartAnimationEnabled) {
                    if (!sortedCategorySpends.isEmpty()) {
                        if (!showingBigPie) {
                            piechart.setVisibility(View.VISIBLE);
                        } else {
                            bigPieChart.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The centre text shows the total rounded to two decimals before currency
                // formatting, or a no-data message when the total is not positive.
                if(sumSizes > 0){
                    {
                        // US symbols make the rounded string always use a dot decimal separator,
                        // which Double.valueOf needs to parse it; 1234.567 becomes 1234.57.
                        DecimalFormat format= new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
                        bigPieChart.setCenterText(( Utils.getCurrencyFormat().format(Double.valueOf(format.format(sumSizes)))+"\n"+"Spend so far"));
                    }
                }
                else{
                    bigPieChart.setCenterText(("No Data Available"));
                }

                // The two charts get separate PieData and PieDataSet objects built from the same
                // lists, so highlighting enabled on one does not reach the other.
                piechart.setData(createPieData(xVals, (createPieDataSet(yVal, ccolors))));

                piechart.getLegend().setEnabled(false);
                bigPieChart.setData(createPieData(xVals, (createPieDataSet(yVal, ccolors))));
                bigPieChart.getData().setHighlightEnabled(true);
                bigPieChart.getLegend().setEnabled(false);
            }
            // With no categories, the no-category message appears and the top-spend card is hidden
            // in both modes.
            if (sortedCategorySpends.size() == 0)
            {
                noCategoryMsg.setVisibility(View.VISIBLE);
                topSpendAreaCard.setVisibility(View.GONE);
            }
            else
            {
                noCategoryMsg.setVisibility(View.GONE);
                if(showTopOnly) {
                    topSpendAreaCard.setVisibility(View.VISIBLE);
                }
            }
            int count = 0;
            for (CategorySpend categorySpend : sortedCategorySpends) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view;
                // Summary rows use the compact layout; list rows add a horizontal bar split by
                // weight between a filled part and an empty part.
                if (showTopOnly) {
                    view = inflater.inflate(R.layout.category_spend_item_summary, null, false);
                } else {
                    view = inflater.inflate(R.layout.category_spend_item, null, false);
                    View v = view.findViewById(R.id.category_fill);
                    View e = view.findViewById(R.id.category_empty);
                    Category category = categorySpend.getCategory();

                    int colorCode = category != null ? category.getColorCode() : 0;
                    if (colorCode != 0) {
                        v.setBackgroundColor(colorCode);
                    }

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // The filled and empty weights always add up to 1: 300 of 1200 gives 0.25 and
                    // 0.75, so a quarter of the bar is filled.
                    double weight = categorySpend.getAmount() / totalSpent;
                    lp.weight = Double.valueOf(weight).floatValue();
                    v.setLayoutParams(lp);
                    lp = (LinearLayout.LayoutParams) e.getLayoutParams();
                    lp.weight = Double.valueOf(1 -  weight).floatValue();
                    e.setLayoutParams(lp);
                }

                ImageView iconPaddingView = (ImageView) view.findViewById(R.id.category_icon);
                TextView name = (TextView) view.findViewById(R.id.category_name);
                TextView spend = (TextView) view.findViewById(R.id.category_spend);
                View catItemContainer = view.findViewById(R.id.category_item_container);
                TextView txtLastmonth = (TextView)view.findViewById(R.id.txv_category_last_month_comparision);

                // Each row opens its own category through a listener bound to that CategorySpend.
                CategoryItemClickListener categoryItemClickListener = new CategoryItemClickListener(this, categorySpend);
                catItemContainer.setOnClickListener(categoryItemClickListener);

                // Customised categories load their icon from a file, with a larger variant in
                // summary mode; built-in categories look up a drawable resource by name.
                if (categorySpend.getCategory().isCustomized()) {
                    Drawable drawable = null;
                    String fileName = categorySpend.getCategory().getIconFileName();

                    // An empty file name or a missing file leaves the drawable null, which selects
                    // the unknown icon below.
                    if (StringUtils.isNotEmpty(fileName)) {
                        IconFileManager iconFileManager = new IconFileManager(hostActivity);
                        String fileNameExt = "icon_cat_";
                        if (showTopOnly) {
                            fileNameExt = "icon_lg_cat_";
                        }
                        File iconFile = iconFileManager.getIconFile(fileNameExt + fileName, false);
                        if (iconFile != null && iconFile.exists()) {
                            drawable = Drawable.createFromPath(iconFile.getPath());
                        }
                    }

                    if (drawable != null) {
                        iconPaddingView.setImageDrawable(drawable);
                        int iconPadding = iconPaddingView.getPaddingTop();
                        ViewGroup.LayoutParams iconLayoutParams = iconPaddingView.getLayoutParams();
                        // A loaded file image is resized to the device icon size for this mode,
                        // taking the view's top padding into account.
                        int iconSize = Utils.getIconDimensionOnDevice(hostActivity, showTopOnly, iconPadding);
                        iconLayoutParams.width =  iconSize;
                        iconLayoutParams.height =  iconSize;
                    } else {
                        int iconId = showTopOnly ? R.drawable.icon_lg_cat_unknown: R.drawable.icon_cat_unknown;
                        iconPaddingView.setImageResource(iconId);
                    }
                } else {
                    // Removes every run of characters other than lowercase letters and digits
                    // before building the resource name; "food_drink" becomes
                    // "icon_cat_fooddrink", or "icon_lg_cat_fooddrink" in summary mode.
                    String res = "icon_cat_" + categorySpend.getCategory().getIconFileName().replaceAll("[^a-z0-9]+","");
                    if (showTopOnly) {
                        res = "icon_lg_cat_"
                                + categorySpend.getCategory().getIconFileName().replaceAll(
                                "[^a-z0-9]+", "");
                    }
                    int id = getActivity().getResources().getIdentifier(res, "drawable",
                            getActivity().getPackageName());
                    // getIdentifier returns 0 when no such drawable exists, so an unmatched name
                    // falls back to the unknown icon for the mode.
                    id = (id != 0 ? id : (showTopOnly ? R.drawable.icon_lg_cat_unknown
                            : R.drawable.icon_cat_unknown));
                    iconPaddingView.setImageResource(id);
                }

                // The icon background is expected to be a LayerDrawable, which is tinted with the
                // category colour.
                Utils.prepareIconBackground((LayerDrawable) iconPaddingView.getBackground(),
                        R.drawable.circle_dynamic_color, categorySpend.getCategory().getColorCode());

                name.setText(categorySpend.getCategory().getName());
                spend.setText(Utils.getCurrencyFormatNoDecimals().format(categorySpend.getAmount()));


                if (showTopOnly) {
                    categoryIconContainer.addView(view);
                } else {
                    // The comparison line is shown only when this category also spent in the
                    // previous period and spends more now.
                    if(!previousCategorySpend.isEmpty()){
                        if(previousCategorySpend.get(categorySpend.getCategory().getCategoryId()) != null){
                            // Previous minus current: 800 before and 1000 now gives -200, shown in
                            // red as "200 more than last month".
                            double difference = previousCategorySpend.get(categorySpend.getCategory().getCategoryId()).getAmount() - categorySpend.getAmount();
                            if(Utils.isNegative(difference)){
                                txtLastmonth.setVisibility(View.VISIBLE);
                                txtLastmonth.setTextColor(getResources().getColor(R.color.holo_red));
                                txtLastmonth.setText(Utils.getCurrencyFormatNoDecimals().format(Math.abs(difference)) + " more than last " + periodType);
                            }else{
                                txtLastmonth.setVisibility(View.GONE);
                            }
                        }else{
                            txtLastmonth.setVisibility(View.GONE);
                        }
                    }
                    categoryListContainer.addView(view);
                }

                ++ count;
                // Summary mode stops after four rows unless the show-all preference is set; list
                // mode always shows every category.
                if(!showAllTopCategories && showTopOnly && count >= 4) {
                    break;
                }
            }

            // Summary mode fills the total card, the cash card and the latest transactions; list
            // mode hides all three along with the icon row.
            if (showTopOnly) {
                this.spendContainer.setVisibility(View.VISIBLE);
                this.totalSpend.setText(Utils.getCurrencyFormatNoDecimals().format(totalSpent));

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The cash card is shown unless the "show_cash_card" preference is false; a
                // missing value counts as shown.
                boolean cashCardVisible = sp.getBoolean("show_cash_card", true);
                if(cashCardVisible) {
                    this.cashWdlContainer.setVisibility(View.VISIBLE);
                    // Cash available is withdrawals plus the forwarded amount.
                    this.cashWdlTotal.setText(Utils.getCurrencyFormatNoDecimals().format(cashWithdrawals+cashForwardAmount));
                    cashWdlSpendBar.setMax(100);

                    // The bar shows the unspent share of available cash; 1500 spent of 6000 gives
                    // a progress of 75.
                    cashWdlSpendBar.setProgress(100 - (int)(cashSpent*100/(cashWithdrawals+cashForwardAmount)));

                    // With 6000 available and 1500 spent, 4500 remains; zero or a negative
                    // remainder is shown as "NA".
                    double cashRem = (cashWithdrawals+cashForwardAmount - cashSpent);

                    cashSpentView.setText(Utils.getCurrencyFormatNoDecimals().format(cashSpent));
                    if(cashRem > 0) {
                        cashWdlRemaining.setText(Utils.getCurrencyFormatNoDecimals().format(cashRem));
                    } else {
                        cashWdlRemaining.setText("NA");
                    }
                } else {
                    cashWdlContainer.setVisibility(View.GONE);
                }

                // Without latest transactions the whole section is hidden; otherwise the list is
                // cleared and rebuilt in the order the DAO returned.
                if (latestTransactions != null && !latestTransactions.isEmpty()) {
                    this.latestTxnWrapper.setVisibility(View.VISIBLE);
                    this.txnListContainer.setVisibility(View.VISIBLE);
                    txnListContainer.removeAllViews();
                    StringBuilder merchants = new StringBuilder();
                    AccountFilter filter = AccountFilter.getInstance();
                    for (UserTransaction txn : latestTransactions) {
                        String merchantName = txn.getMerchantName();
                        // The display name falls back from the merchant to the receiver, then to
                        // the sender, skipping empty names and "unknown" ones. If all three fail,
                        // the payment type is used as "<type> Payment", with "Unknown" as the
                        // fallback.
                        if (merchantName == null || merchantName.length() == 0
                                || merchantName.equalsIgnoreCase("unknown")) {
                            merchantName = txn.getReceiverName();
                        }
                        if (merchantName != null && merchantName.length() != 0) {
                            if (merchantName.equalsIgnoreCase("unknown")) {
                                merchantName = txn.getSenderName();
                            }
                        } else {
                            merchantName = txn.getSenderName();
                        }
                        if (merchantName == null || merchantName.length() == 0
                                || merchantName.equalsIgnoreCase("unknown")) {
                            merchantName = Utils.getDisplayStr(txn.getPaymentType(),
                                    "Unknown") + " Payment";
                        }
                        // Collects the names comma-separated.
                        if(merchants.length() > 0) {
                            merchants.append(", ");
                        }
                        merchants.append(merchantName);
                        View v = getActivity().getLayoutInflater().inflate(R.layout.transaction_simple, null);

                        TextView date = (TextView) v.findViewById(R.id.txn_date);
                        TextView amt = (TextView) v.findViewById(R.id.txn_amount);
                        TextView name = (TextView) v.findViewById(R.id.txn_merchant_name);
                        View txnContainer = v.findViewById(R.id.txn_container);
                        View labelIcon = v.findViewById(R.id.txn_label_indicator);
                        TextView txnCategoryName = (TextView)v.findViewById(R.id.txn_category_name);
                        ImageView txnCategoryIcon = (ImageView)v.findViewById(R.id.txn_category_icon);
                        ImageView splitTxnIcon = (ImageView)v.findViewById(R.id.img_split_txn);
                        TextView refundMsg = (TextView)v.findViewById(R.id.refund_reversal_msg);

                        txnContainer.setOnClickListener(new TxnClickListener(this, txn));

                        // The business or personal colour bar appears only while the filter
                        // selects any account or label; a transaction without a "business" label
                        // is drawn as personal.
                        if (filter != null
                                && (filter.getSelectedAccounts().size() > 0 || filter
                                .getSelectedLabels().size() > 0)) {
                            labelIcon.setVisibility(View.VISIBLE);
                            String userLabel = txn.getSystemLabel();
                            if (StringUtils.isNotEmpty(userLabel)
                                    && userLabel.equalsIgnoreCase("business")) {
                                labelIcon
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.label_business_color));
                            } else {
                                labelIcon
                                        .setBackgroundColor(getResources()
                                                .getColor(
                                                        R.color.label_personal_color));
                            }
                        } else {
                            labelIcon.setVisibility(View.GONE);
                        }

                        date.setText(dayFormat.format(txn.getTxnDate()));
                        // Negative amounts are shown as positive values in the credit colour.
                        if (txn.getAmount() < 0) {
                            amt.setTextColor((getResources().getColor(
                                    R.color.credit_color)));
                            amt.setText(Utils.getCurrencyFormat().format(
                                    -1 * txn.getAmount()));
                        } else {
                            amt.setText(Utils.getCurrencyFormat().format(
                                    txn.getAmount()));
                        }
                        name.setText(StringUtils.capitalizeFirstLetter(merchantName));
                        // A split transaction takes priority over the reimbursement icon; a
                        // reimbursable transaction gets green once reimbursed and the debit colour
                        // before that.
                        if(splitTxnIcon!=null) {
                            if (StringUtils.isNotEmpty(txn.getSplitTransactionDataId())) {
                                splitTxnIcon.setVisibility(View.VISIBLE);
                                splitTxnIcon.setImageResource(R.drawable.ic_split);
                                splitTxnIcon.setColorFilter(hostActivity.getResources().getColor(R.color.branevex_dark_green));
                            } else if (txn.isReimbursable()) {
                                splitTxnIcon.setVisibility(View.VISIBLE);
                                splitTxnIcon.setImageResource(R.drawable.ic_reimbursement);
                                if (txn.isReimbursed()) {
                                    splitTxnIcon.setColorFilter(hostActivity.getResources().getColor(R.color.branevex_dark_green));
                                } else {
                                    splitTxnIcon.setColorFilter(hostActivity.getResources().getColor(R.color.debit_color));
                                }
                            } else {
                                splitTxnIcon.setVisibility(View.GONE);
                            }
                        }

                        MasterDataCache dataCache = MasterDataCache.getInstance(getActivity());
                        Map<String, Category> categoryLookup = dataCache.getCategoryMap();
                        Category category = categoryLookup.get(txn.getCategoryId());

                        // The same icon choice as the category rows, but always the small variant,
                        // and categories missing from the cache use the "unknown" resource name.
                        if(category != null && category.isCustomized( )){
                            String fileName = category.getIconFileName();
                            IconFileManager iconFileManager = new IconFileManager(hostActivity);
                            String fileNameExt = "icon_cat_";
                            File iconFile = iconFileManager.getIconFile(fileNameExt + fileName, false);
                            Drawable drawable = Drawable.createFromPath(iconFile.getPath());
                            if (drawable != null){
                                txnCategoryIcon.setImageDrawable(drawable);
                                int iconPadding = txnCategoryIcon.getPaddingTop();
                                ViewGroup.LayoutParams iconLayoutParams = txnCategoryIcon.getLayoutParams();
                                int iconSize = Utils.getIconDimensionOnDevice(hostActivity, false, iconPadding);
                                iconLayoutParams.width =  iconSize;
                                iconLayoutParams.height =  iconSize;
                            } else {
                                txnCategoryIcon.setImageResource(R.drawable.icon_cat_unknown);
                            }
                        }else{
                            String res = "icon_cat_" + (category != null ? category.getIconFileName() : "unknown").replaceAll("[^a-z0-9]+","");
                            int id = getActivity().getResources().getIdentifier(res, "drawable",
                                    getActivity().getPackageName());
                            id = (id != 0 ? id : (R.drawable.icon_cat_unknown));
                            txnCategoryIcon.setImageResource(id);
                        }
                        // A transaction whose category is not in the cache is labelled "Unknown",
                        // and its icon background is left untinted.
                        String txnCategoryNameString = (category != null ? category.getName() : "Unknown");
                        txnCategoryName.setText(txnCategoryNameString);

                        if (category != null) {
                            Utils.prepareIconBackground((LayerDrawable) txnCategoryIcon.getBackground(),
                                    R.drawable.circle_dynamic_color, category.getColorCode());
                        }

                        // Refund reversals and cash-withdrawal reversals get an extra message
                        // line.
                        if("refund-reversal".equalsIgnoreCase(txn.getTxnType()) ||
                                "cash-withdrawal-reversal".equalsIgnoreCase(txn.getTxnType())){
                            refundMsg.setVisibility(View.VISIBLE);
                        }
                        else{
                            refundMsg.setVisibility(View.GONE);
                        }

                        txnListContainer.addView(v);
                    }
                } else {
                    this.latestTxnWrapper.setVisibility(View.GONE);
                }

                this.categoryIconContainer.setVisibility(View.VISIBLE);
            } else {
                this.spendContainer.setVisibility(View.GONE);
                this.cashWdlContainer.setVisibility(View.GONE);
                this.latestTxnWrapper.setVisibility(View.GONE);
                this.txnListContainer.setVisibility(View.GONE);
                this.categoryIconContainer.setVisibility(View.GONE);
            }

            // The title grows only when the big pie is not already showing.
            if(AppConfig.pieChartAnimationEnabled) {
                if(!showingBigPie){
                    animateTitleContainer();
                }
            }

            // Tells other components that spend data was redrawn, using the action string from
            // resources.
            hostActivity.sendBroadcast(new Intent().setAction(hostActivity.getString(R.string.BROADCAST_ACTION_SPEND)));
        }
        // Runs even when no activity is attached; populateBarChart returns early itself in that
        // case.
        if (fromSummaryActivity) {
            populateBarChart();
        }

        if(MasterDataCache.getInstance(hostActivity).isCashForwardEnabled()){
            if (getActivity() != null) {
                Date today = new Date();
                // The key is today's date formatted with keyDateFormat, spaces removed, plus a
                // suffix, so the check runs once per distinct key value.
                String cashForwardDialogKey = keyDateFormat.format(today).replace(" ", "") +"_cash_forward";
                if (!Utils.getBoolean(getActivity(), cashForwardDialogKey, false)) {
                    // The flag is stored before the day check, so on a day when the dialog is not
                    // shown that key is still used up.
                    Utils.putBoolean(getActivity(), cashForwardDialogKey, true);
                    // The dialog is offered only in the first seven days of the month and never on
                    // a first-time load.
                    if (!firstTimeLoad && DateUtils.getDayOfMonth(today) <= 7) {
                        showCashForwardDialog();
                    }
                }
            }
        }
    }

    /**
     * displays a dialog asking users if they want to forward last months cash
     */
    public final void showCashForwardDialog() {
        // Looks at last month's cash, from the start of the month before today to that month's
        // end.
        ConnectionSource connection = getConnection();
        try {
            Date begin = new Date();
            begin = DateUtils.startOfMonth(DateUtils.addMonths(begin, -1));
            Date end = DateUtils.endOfMonth(begin);
            int amount = 0;
            int creditAmount =0;
            int cashSpent =0;
            int cashWithdrawn=0 ;

            UserTransactionDao dao = DaoFactory.getUserTransactionDao(connection);
            List<UserTransaction> txns = dao.getCashTransactions(begin,
                    end);
            // Last month's remaining cash is credits plus withdrawals, minus spends and forwards.
            // Unlike loadData, withdrawal reversals are not counted here. For example, 500
            // credited, 4000 withdrawn and 3000 spent leave 1500.
            for (UserTransaction txn : txns) {
                String msgType = txn.getMsgType();
                String subType = txn.getMsgSubType();
                String txnType = txn.getTxnType();
                if ("debit-transaction".equalsIgnoreCase(msgType))
                {
                    if ("cash-withdrawal".equalsIgnoreCase(txnType))
                    {
                        cashWithdrawn += txn.getAmount();
                    }
                    else if ("cash-spend".equalsIgnoreCase(txnType) || "cash-forward".equalsIgnoreCase(txnType))
                    {
                        cashSpent += txn.getAmount();
                    }
                }else if ("credit-transaction".equalsIgnoreCase(msgType))
                {
                    creditAmount += txn.getAmount();
                }
            }
            amount = creditAmount +cashWithdrawn - cashSpent;
            // The dialog appears only when a positive balance remains; its arguments carry the
            // maximum amount, last month's start, now as the destination time, and the message
            // template.
            if (amount > 0) {
                CashForwardDialog dialog = new CashForwardDialog();
                Bundle args = new Bundle();
                args.putInt("MAX_CASH_FWD", amount);
                args.putLong("CASH_FWD_SOURCE_DATE", begin.getTime());
                args.putLong("CASH_FWD_DEST_DATE", new Date().getTime());
                args.putString("CASH_FWD_MAIN_MSG_TEMPLATE", "You have @AMOUNT@ cash left from last month.\n\nForward it to this month ..");
                dialog.setArguments(args);
                dialog.show(getActivity().getSupportFragmentManager(), "forward-cash-from-last-month-dialog");
            }
        } catch (SQLException ex) {
            // no dialog when the cash transactions cannot be read
        }
    }

    @Override
    public final void onValueSelected(com.github.mikephil.charting.data.Entry e, int position, com.github.mikephil.charting.highlight.Highlight highlight) {
        // The slice name comes from the big chart's x labels at the highlighted index, which
        // follow the order of sortedCategorySpends.
        String fullValue = (String) ((com.github.mikephil.charting.data.PieData) bigPieChart.getData()).getXVals().get(highlight.getXIndex());
        String displayValue = fullValue;
        // Names over 12 characters are cut to 11 plus "..": "Entertainment" becomes
        // "Entertainme..".
        if(!TextUtils.isEmpty(fullValue) && fullValue.length() > 12){
            displayValue = fullValue.substring(0,11).concat("..");
        }
        DecimalFormat df= new DecimalFormat("##.#");
        FragmentActivity activity = getActivity();
        // The value read here is the slice colour at the highlighted index, and it is passed as
        // the popup's first value.
        int index = bigPieChart.getData().getDataSet().getColor(highlight.getXIndex());
        // Entries hold fractions, so 0.256 becomes "25.6%".
        String label = displayValue + "\n" + String.valueOf(df.format(e.getVal() * 100)) + "%";
        // Reads the theme's action bar height, falling back to 0, and recycles the typed array
        // right after reading, as TypedArray requires.
        TypedArray styledAttributes = this.getActivity().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        int mActionBarSize = (int) styledAttributes.getDimension(0, 0);
        styledAttributes.recycle();
        com.github.mikephil.charting.utils.PieChartHelper.showValuePopup(activity, index, label, mActionBarSize);
    }

    /**
     * Builds up to six bars from the newest periods that have a non-zero total, then pads with
     * empty bars so the chart always gets six entries in oldest-first order.
     */
    private void populateBarChart() {
        if (getActivity() == null) {
            return;
        }
        Date highlightDate = selectedDate;
        DayTotal dayTotal = this.dayTotals.get(highlightDate);
        ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
        int totalcount =0;
        // Walks dateRange from newest to oldest and skips periods whose total is zero or missing
        // from dayTotals.
        for (int i= dateRange.size()-1; i>=0; i--) {
            Date day = this.dateRange.get(i);
            dayTotal = this.dayTotals.get(day);
            float total = dayTotal != null ? (float) dayTotal.amount : 0;
            if (total != 0){
                // Only positive totals count toward showing the chart; a period with a negative
                // net total still gets a bar.
                if(total > 0){
                    totalcount = totalcount+1;
                }
                BarEntry e = new BarEntry();
                if (day.equals(highlightDate)) {
                    e.setColor(getResources().getColor(R.color.bar_selected_color));
                } else {
                    e.setColor(getResources().getColor(R.color.bar_normal_color));
                }
                e.setLabel(PeriodFormatter.formatLabel(periodType, day, false));


                e.setValue(total);
                e.setMinValue(0f);
                e.setMaxValue(total);
                e.setValueText(Utils.getCurrencyFormat().format(total));
                // Inserting at index 0 keeps the bars oldest first; the loop ends at the first
                // non-zero period after six bars are collected.
                if(entries.size() < 6) {
                    entries.add(0, e);
                }
                else{
                    break;
                }
            }
        }
        // With two periods of data, four empty entries are placed in front of them, so the real
        // bars sit at the right end.
        if(entries.size() < 6 ){
            int fromIndex = entries.size(), toIndex = 6;
            for(int i = fromIndex; i<toIndex; i++){
                BarEntry entryobject = new BarEntry();
                entries.add(0,entryobject);
            }
        }

        // Values, axis and labels are turned off, so the chart shows bar shapes only.
        this.barChart.setShowValues(false);
        this.barChart.setShowAxis(false);
        this.barChart.setShowLabels(false);
        this.barChart.setBars(entries);
        this.barChart.setBarSpacing(1f);
        this.barChart.setStartValue(2f);

        // The chart is hidden when no period has a positive total.
        if(totalcount == 0){
            this.barChart.setVisibility(View.GONE);
        }else {
            this.barChart.setVisibility(View.VISIBLE);
        }
        this.barChart.setClickable(false);
        if(getView() != null){
            getView().setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the set-budget dialog for the given fragment.
     */
    static void showSetBudgetDialog(PeriodCategoryFragment fragment) {
        // Tags the dialog's source as "Summary" in its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("source", "Summary");
        SetBudgetDialogFragment dialog = new SetBudgetDialogFragment();
        dialog.setArguments(bundle);
        // The soft keyboard is opened before the dialog is shown.
        Utils.showSoftKeyboard(fragment.getActivity());
        dialog.show(fragment.getActivity().getSupportFragmentManager(), "set-budget-dialog");
        // The budget listener is attached after show, bound to this fragment.
        dialog.setOnBudgetSetListener(new BudgetSetListener(fragment));
    }

    /**
     * Opens the category screen in list mode for the same period, passing both dates as epoch
     * milliseconds.
     */
    protected final void openCategoryActivity() {
        Intent intent = new Intent(hostActivity, CategoryActivity.class);
        intent.putExtra("showTopOnly", false);
        intent.putExtra("period_type", periodType);
        intent.putExtra("beg_date", begDate.getTime());
        intent.putExtra("end_date", endDate.getTime());
        startActivity(intent);
    }
}
