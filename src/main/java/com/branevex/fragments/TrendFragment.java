/*
 * Draws a bar chart of expense totals per day, week, month or year, plus a details panel for one
 * selected period. onCreateView reads the arguments and fills periodDates with period starts
 * counted back from begDate, oldest first. loadData depends on that list: it queries from
 * periodDates.get(0) to endDate and sums amounts and counts per period start into totalsByDate.
 * refreshView then settles the selected period, turns the recent periods that have spend into
 * bars, pads them to six, configures the chart, and updates the spend, count, period and
 * account-type texts.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.DefaultXAxisValueFormatter;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TrendFragment extends BaseFragment {

    BarChart barChart;
    List<Date> periodDates;
    HashMap<String, Date> dateByLabel;
    /**
     * Bar labels in chart order, with empty strings for padding bars.
     */
    ArrayList<String> labels;
    TrendSelectListener periodListener = null;

    private String filter;
    /**
     * When set, refreshView highlights the newest bar and scrolls to it.
     */
    boolean selectLatest;
    /**
     * Requests one delayed scroll on the next refreshView and is cleared once that scroll is
     * posted.
     */
    boolean scrollPending = false;

    private String viewType = "summary";

    private View monthlySummaryButton;
    private TextView noTrendMessage;
    private TextView selectedSpendText;
    private TextView selectedCountText;
    private TextView selectedPeriodText;
    private TextView accountTypeText;
    private ProgressBar progressBar;
    /**
     * Spend and count of the selected period as last shown. refreshView overwrites them only when
     * the selected period is one of the drawn bars, so otherwise the previous values stay on
     * screen.
     */
    private float selectedSpend = 0F;
    private int selectedCount = 0;
    private boolean showProgress = false;

    /**
     * Index of the last real bar whenever padding was added, used in that case as the scroll and
     * highlight target.
     */
    int selectedIndex;
    Date selectedPeriod;
    private Context context;
    /**
     * Keys come from PeriodUtils.getPeriodStart(). Lookups with periodDates entries only hit when
     * periodStart is itself a period start.
     */
    HashMap<Date, PeriodTotals> totalsByDate = new HashMap<Date, PeriodTotals>();

    private boolean isFullView() {
        return ("full".equalsIgnoreCase(viewType));
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.context = activity;

    }

    /**
     * Starts with empty period lists and selectLatest on. onCreateView later replaces
     * selectedPeriod with begDate.
     */
    public TrendFragment() {
        this.periodDates = new ArrayList<Date>();
        this.dateByLabel = new HashMap<String, Date>();
        this.labels = new ArrayList<String>();
        this.selectedPeriod = DateUtils.startOfMonth(null);
        this.selectLatest = true;
        this.selectedIndex = 0;

    }

    public final Date getSelectedPeriod() {
        return this.selectedPeriod;
    }

    public final void setPeriodListener(TrendSelectListener l) {
        this.periodListener = l;
    }

    @Override
    protected final void loadData() {
        // No query runs while the fragment is detached.
        if (getActivity() == null) {
            return;
        }

        // collect trend data for periods
        totalsByDate.clear();
        // Because totalsByDate was just cleared, a missing connection or a failed query leaves no
        // totals, and refreshView then shows the no-trend message.
        ConnectionSource db = getConnection();
        if (db != null) {
            try {
                UserTransactionDao trendDao = DaoFactory.getUserTransactionDao(db, true);
                // periodDates.get(0) is the oldest period start. If periodType matched none of the
                // cases in onCreateView, the list is empty and the resulting exception is caught
                // and logged below.
                Log.w("TrendFragment", "fetching txns for period: " + periodDates.get(0) + " - " + endDate);
                List<UserTransaction> txns = null;
                // A non-empty filter selects the filtered query for every period type. Without a
                // filter, month periods use the monthly query and all other period types use the
                // general one.
                if (filter != null && filter.length() != 0) {
                    txns = trendDao.getExpenseTrend(filter, periodDates.get(0), endDate);

                } else {

                    if ("month".equalsIgnoreCase(periodType)) {
                            txns = trendDao.getExpenseTrendMonthly(periodDates.get(0), endDate);
                    } else {
                            txns = trendDao.getExpenseTrend(periodDates.get(0), endDate);
                    }
                }
                Log.w("TrendFragment", "got txn count: " + txns.size());

                for (UserTransaction txn : txns) {
                    // Every transaction dated within one period adds its amount, and one to the
                    // count, of the same PeriodTotals.
                    Date period = PeriodUtils.getPeriodStart(periodType, txn.getTxnDate());
                    PeriodTotals totals = totalsByDate.get(period);
                    if (totals == null) {
                        totals = new PeriodTotals(this);
                        totalsByDate.put(period, totals);
                    }
                    totals.total += txn.getAmount();
                    totals.count += 1;
                }
            } catch (Exception e) {
                Log.e("TrendFragment", "error in initializing trend data", e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle args = getArguments();

        // Absent keys fall back to no filter, the "summary" view type and a hidden progress bar.
        filter = args.containsKey("filter") ? args.getString("filter") : null;
        viewType = args.containsKey("viewType") ? args.getString("viewType") : "summary";
        showProgress = args.getBoolean("show_progress", false);

        // configure the trend period and timespan
        if ("month".equalsIgnoreCase(periodType)) {
            // show trend for last 1 year
            Date currentDate = begDate;
            // Inserting at the front while stepping back leaves periodDates running from oldest to
            // newest, ending with begDate; here that is 12 monthly steps.
            for (int x = 0; x < 12; x++) {
                periodDates.add(0, currentDate);
                currentDate = DateUtils.addMonths(currentDate, - 1);
            }
        } else if ("week".equalsIgnoreCase(periodType)) {
            // show trend for last 6 months
            Date currentDate = begDate;
            // 25 weekly steps back from begDate.
            for (int x = 0; x < 25; x++) {
                periodDates.add(0, currentDate);
                currentDate = DateUtils.addDays(currentDate, - 7);
            }
        } else if ("day".equalsIgnoreCase(periodType)) {
            // show trend for last 1 month
            Date currentDate = begDate;
            // 30 daily steps back from begDate.
            for (int x = 0; x < 30; x++) {
                periodDates.add(0, currentDate);
                currentDate = DateUtils.addDays(currentDate, - 1);
            }
        } else if ("year".equalsIgnoreCase(periodType)) {
            // show trend for last 5 years
            Date currentDate = begDate;

            // Six yearly steps with begDate included, so the five years before it are covered as
            // well.
            for (int x = 0; x < 6; x++) {
                periodDates.add(0, currentDate);
                currentDate = DateUtils.addMonths(currentDate, - 12);
            }
        }
        // The selection starts at the newest period, and refreshView may move it.
        selectedPeriod = begDate;

        View v = inflater.inflate(R.layout.fragment_trend, container, false);

        barChart = (BarChart) v.findViewById(R.id.barchart);
        barChart.setDescription("");
        barChart.setDrawValueAboveBar(true);
        barChart.setDrawBarShadow(false);
        barChart.setPinchZoom(false);
        barChart.setNoDataText("");
        barChart.setBackgroundResource(R.drawable.graph_bg);

        // show/hide the selected period details
        View periodDetails = v.findViewById(R.id.periodDetailsContainer);
        // Only the full view shows the selected-period details, and taps on them go to
        // PeriodDetailsClickListener.
        if (isFullView()) {
            periodDetails.setVisibility(View.VISIBLE);
            periodDetails.setOnClickListener(new PeriodDetailsClickListener(this));
        } else {
            periodDetails.setVisibility(View.GONE);
        }

        selectedSpendText = (TextView) v.findViewById(R.id.selectedPeriodSpend);
        selectedCountText = (TextView) v.findViewById(R.id.selectedPeriodCount);
        selectedPeriodText = (TextView) v.findViewById(R.id.selectedPeriod);
        progressBar = (ProgressBar) v.findViewById(R.id.show_progress);

        // show monthly summary button
        monthlySummaryButton = v.findViewById(R.id.monthly_summary_btn);
        accountTypeText = (TextView) v.findViewById(R.id.account_type_tv);

        // The monthly summary button is hidden for the full and nospend views and shown for every
        // other view type.
        if (isFullView() || "nospend".equalsIgnoreCase(viewType)) {
            monthlySummaryButton.setVisibility((View.GONE));
        } else {
            monthlySummaryButton.setVisibility((View.VISIBLE));
        }

        noTrendMessage = (TextView) v.findViewById(R.id.no_trend_msg);

        return v;
    }

    @Override
    public final void refreshView() {
        if (getActivity() != null) {

            // If the selected period has no spend, the newest period with non-zero spend becomes
            // the selection, and the listener is called with 0 and the number of periods. When no
            // period has spend, the selection stays as it is.
            PeriodTotals totals = totalsByDate.get(selectedPeriod);
            float selectedTotal = totals != null ? (float) totals.total : 0F;
            if (selectedTotal == 0F) {
                Date lastDate = null;
                // nothing on selected date, lets adjust selection to last data point
                for (int x = periodDates.size() - 1; x >= 0; x--) {
                    Date sp = periodDates.get(x);
                    PeriodTotals t = totalsByDate.get(sp);
                    float totalSpend = t != null ? (float) t.total : 0F;
                    if (totalSpend == 0F) {
                        continue;
                    } else {
                        lastDate = sp;
                        break;
                    }
                }
                if (lastDate != null) {
                    selectedPeriod = lastDate;
                    if (this.periodListener != null) {
                        this.periodListener.onSelect(0, periodDates.size());
                    }

                }
            }
            ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
            labels.clear();
            int numDataPoints = 0;
            // periods that have spends, padding entries excluded
            int dataCount = 0;
            int maxdp = 12;
            int start = 0;
            // Only the last 12 periods are candidates. With 25 weeks, start is 13 and indexes 13
            // to 24 are scanned; with 6 years, all six are scanned.
            if (periodDates.size() > maxdp) {
                start = periodDates.size() - maxdp;
            }
            for (int x = start; x < periodDates.size(); x++) {
                Date sp = periodDates.get(x);
                PeriodTotals t = totalsByDate.get(sp);
                float totalSpend = t != null ? (float) t.total : 0F;
                // A period with zero spend gets no bar at all, so neighbouring bars can be several
                // periods apart.
                if (totalSpend == 0F) {
                    continue;
                }
                int txnCount = t != null ? t.count : 0;
                if (sp.equals(selectedPeriod)) {
                    selectedSpend = totalSpend;
                    selectedCount = txnCount;
                }
                String label = PeriodFormatter.formatLabel(periodType, sp, true);
                labels.add(label);
                dateByLabel.put(label, sp);
                // X indexes run from 0 over the bars actually added, not over positions in
                // periodDates.
                entries.add(new BarEntry(totalSpend, numDataPoints++));
                dataCount++;
            }

            // pad with empty entries up to the minimum shown
            int showCount = 6;
            // With fewer than six real bars, zero bars with blank labels are added so the chart
            // holds at least six. For example, 4 real bars fill indexes 0 to 3, padding fills 4
            // and 5, and selectedIndex becomes 3.
            if (entries.size() < showCount) {
                if (entries.size()>0) {
                    selectedIndex = entries.size() - 1;
                }

                int dataSize = entries.size();
                for (int i = 0; i < (showCount - dataSize); i++) {
                    entries.add(new BarEntry(0f, numDataPoints++));
                    labels.add("");

                }
            }

            BarDataSet dataset = new BarDataSet(entries, "");
            dataset.setValueTextColor(Color.WHITE);
            dataset.setDrawValues(false);
            dataset.setBarSpacePercent(45f);
            dataset.setColor(getResources().getColor(R.color.bar_normal_color));
            dataset.setHighLightColor(getResources().getColor(R.color.bar_selected_color));
            dataset.setOnBarSelectedListener(new BarSelectListener(this));

            BarData chartsData = new BarData(labels, dataset);

            // add the data to the chart
            barChart.setData(chartsData);
            // Exactly six x positions are visible at once, and any further bars are reached by
            // scrolling.
            barChart.setVisibleXRange(6f, 6f);

            // numDataPoints - 1 is the last entry. A positive value there means no padding, so the
            // last bar is highlighted and the view moves to entries.size() - 6; for example, 9
            // bars move to x 3 and show bars 3 to 8. Otherwise padding exists, and the last real
            // bar at selectedIndex is scrolled to and highlighted.
            if (selectLatest && entries.size() > 0) {
                double selected = entries.get(numDataPoints - 1).getVal();
                if (selected>0) {
                    barChart.highlightValue(entries.get(entries.size() - 1).getXIndex(), dataset.getStackSize() - 1);
                    barChart.moveViewToX((float) (entries.size() - showCount));
                } else {
                    barChart.moveViewToX((float) selectedIndex);
                    barChart.highlightValue(entries.get(selectedIndex).getXIndex(), dataset.getStackSize() - 1);
                }
            }

            barChart.setGridBackgroundColor(getResources().getColor(R.color.graph_bg));

            barChart.setDrawGridBackground(false);
            YAxis leftAxis = barChart.getAxisLeft();
            leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            leftAxis.setTextColor(getResources().getColor(R.color.graph_axis_text_color));
            leftAxis.setDrawAxisLine(false);
            leftAxis.setDrawGridLines(false);
            leftAxis.setAxisMinValue(0);

            XAxis xAxis = barChart.getXAxis();
            xAxis.setTextColor(getResources().getColor(R.color.graph_axis_text_color));
            xAxis.setValueFormatter(new DefaultXAxisValueFormatter());
            xAxis.setDrawGridLines(false);
            xAxis.setDrawAxisLine(false);

            barChart.getAxisRight().setEnabled(false);
            barChart.getLegend().setEnabled(false);

            // dataCount counts real bars only, so when every period is empty the chart is replaced
            // by the no-trend message.
            if (dataCount == 0) {
                barChart.setVisibility(View.GONE);
                noTrendMessage.setVisibility(View.VISIBLE);
            } else {
                barChart.setVisibility(View.VISIBLE);
                noTrendMessage.setVisibility(View.GONE);
            }

            // Summary charts ignore taps. Other view types pass bar selections to
            // ChartValueSelectListener along with the current entries and data set.
            if ("summary".equalsIgnoreCase(viewType)) {
                // make it not clickable for summary graphs
                barChart.setClickable(false);
            } else {
                barChart.setOnChartValueSelectedListener(new ChartValueSelectListener(this, entries, dataset));
            }

            // redraw the chart
            barChart.notifyDataSetChanged();
            barChart.invalidate();

            // The pending scroll is posted 30 ms later, after the chart has received its new data
            // and been invalidated, and it runs only once.
            if (scrollPending) {
                // run the pending scroll after a short delay
                barChart.postDelayed(new ScrollRunnable(this), 30);
                scrollPending = false;
            }

            // update the details of selected period
            selectedSpendText.setText(Utils.getCurrencyFormatNoDecimals().format(selectedSpend));
            // The period text spans from the selected period start to the end that PeriodUtils
            // computes for periodType.
            Date selectedPeriodEnds = PeriodUtils.getPeriodEnd(periodType, selectedPeriod);
            selectedPeriodText.setText(PeriodFormatter.format(periodType, selectedPeriod, selectedPeriodEnds));

            // The singular wording is used only for exactly one transaction.
            selectedCountText.setText(selectedCount + (selectedCount == 1 ? " Transaction" : " Transactions"));

            if (progressBar != null) {
                progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
            }

            if (getView() != null) {
                getView().setVisibility(View.VISIBLE);
            }
        }

        // The account-type tag is hidden when the filter has no accounts or cards selected.
        // Otherwise it reads BUSINESS or PERSONAL when exactly one of those flags holds, and
        // PERSONAL/BUSINESS when both or neither hold.
        if (accountTypeText != null && getActivity() != null) {
            AccountFilter accountFilter = AccountFilter.getInstance();
            if (accountFilter != null) {
                if (accountFilter.getSelectedAccounts().size() == 0 && accountFilter.getSelectedCards().size() == 0) {
                    accountTypeText.setVisibility(View.GONE);
                } else {
                    accountTypeText.setVisibility(View.VISIBLE);
                    boolean isBusiness = accountFilter.isBusiness();
                    boolean isPersonal = accountFilter.isPersonal();
                    if (isBusiness && !isPersonal) {
                        accountTypeText.setText("business".toUpperCase());
                        accountTypeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_business));
                    } else if (!isBusiness && isPersonal) {
                        accountTypeText.setText("personal".toUpperCase());
                        accountTypeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_personal));
                    } else {
                        accountTypeText.setText("PERSONAL/BUSINESS");
                        accountTypeText.setBackgroundDrawable(getResources().getDrawable(R.drawable.tag_all_accounts));
                    }
                }

            }
        }
    }

}
