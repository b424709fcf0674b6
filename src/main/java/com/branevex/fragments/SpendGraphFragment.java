/*
 * Charts cumulative spending for the current period as a line with one point per calendar day.
 * loadData sums the period's expense transactions into per-day totals, and when a month view is
 * empty it may move begDate/endDate back to the previous month. refreshView reads those totals and
 * dates, so it must run after loadData. begDate, endDate, periodType and getConnection come from
 * BaseFragment.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;
import com.branevex.graph.GraphDataSet;
import com.branevex.graph.GraphPoint;
import com.branevex.graph.LineGraph;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class SpendGraphFragment extends BaseFragment {

    private FragmentInteractionListener interactionListener;

    LineGraph graph;
    /**
     * Keys are start-of-day dates holding that day's summed expense amounts; refreshView looks
     * them up with start-of-day dates too, so both sides must normalise the same way.
     */
    private TreeMap<Date, Double> dailyTotals = new TreeMap<Date, Double>();
    /**
     * When true, an empty month view switches to the previous month if that month has expenses.
     */
    private boolean fallbackToPreviousMonth = true;

    public SpendGraphFragment() {
        // Required empty public constructor
    }

    @Override
    protected final void loadData() {
        // Without an activity nothing is loaded and the previous totals are left as they are.
        if(getActivity() == null) {
            return;
        }
        ConnectionSource conn = getConnection();
        if (conn != null) {
            try {
                // init map with empty values
                dailyTotals.clear();

                UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(conn, true);
                List<UserTransaction> txnList;

                // If no transactions found in case of month, fallback to the previous month as per the configuration.
                txnList = txnDao.getExpenseTxnList(begDate, endDate);
                // Example: a month view starting 1 March with no expenses steps one day back into
                // February and queries all of February. If February has expenses, the period
                // fields move to February, so the chart covers that month. If it has none, the
                // March period stays and the totals stay empty.
                if (fallbackToPreviousMonth && "month".equalsIgnoreCase(periodType) && txnList.isEmpty()) {
                    Date prevPeriodStart = DateUtils.startOfMonth(DateUtils.addDays(begDate, -1));
                    Date prevPeriodEnd = DateUtils.endOfMonth(prevPeriodStart);
                    List<UserTransaction> prevMonTxns = txnDao.getExpenseTxnList(prevPeriodStart, prevPeriodEnd);
                    if (!prevMonTxns.isEmpty()) {
                        begDate = prevPeriodStart;
                        endDate = prevPeriodEnd;
                        txnList = prevMonTxns;
                    }
                }

                // Each transaction is bucketed by its day's start, so expenses of 100 and 50 at
                // different times on the same day become one entry of 150.
                for(UserTransaction txn : txnList) {
                    Date bucketDate = DateUtils.startOfDay(txn.getTxnDate());
                    Double bucketValue = dailyTotals.get(bucketDate);
                    if(bucketValue == null) {
                        bucketValue = 0.0d;
                    }
                    dailyTotals.put(bucketDate, bucketValue+txn.getAmount());
                }
            } catch (Exception e) {
                // A failure is only logged, and the totals may be partly filled.
                Log.e("BaseFragment", "error initializing spend data", e);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is kept only when the activity implements it; otherwise it stays null.
            if (activity instanceof FragmentInteractionListener) {
                interactionListener = (FragmentInteractionListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_spend_graph, container, false);
        graph = (LineGraph) rootView.findViewById(R.id.spend_graph);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public final void refreshView() {
        int i = 0;
        // i is the x index, counting days from begDate, and accumulatedTotal is the running sum
        // plotted as y.
        double accumulatedTotal = 0.0f;
        GraphDataSet dataSet = new GraphDataSet();
        dataSet.setColor(Color.parseColor("#FFBB33"));
        dataSet.setFilled(false);

        // to accumulate the total spend over given period.
        Date dataDate = DateUtils.startOfDay(begDate);
        // Example: over three days with 100 on day one and 50 on day three, the points are
        // (0,100), (1,100), (2,150).
        while(DateUtils.isOnOrBefore(dataDate, endDate)) {
            // days without any spend contribute zero to the running total
            Double currentValue = dailyTotals.get(dataDate);
            accumulatedTotal = accumulatedTotal + (currentValue != null ? currentValue : 0);
            GraphPoint pnt = new GraphPoint(i, accumulatedTotal);
            dataSet.addPoint(pnt);
            dataDate = DateUtils.addDays(dataDate, 1);
            i++;
        }
        graph.clear();

        // The y-range runs from 0 to 1.2 times the final total to leave headroom, so 150 gives 0
        // to 180; no points are added only when begDate is after endDate.
        if(dataSet.getPointCount() > 0) {
            graph.setRange(0, (float)(accumulatedTotal*1.2));
            graph.addDataSet(dataSet);
            graph.selectDataSet(0);
        }
    }


}
