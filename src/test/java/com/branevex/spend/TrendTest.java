package com.branevex.spend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.utils.DateUtils;
import com.branevex.fragments.BaseFragment.PeriodFormatter;
import com.branevex.utils.PeriodUtils;
import com.branevex.whizlib.R;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;

import java.util.Date;

/** Job 3: the trend's bars (up to twelve periods); choosing one reloads the breakdown for it. */
public class TrendTest extends SpendTestBase {

    @Test
    public void twelveMonthsOfBarsAndAChosenMonthReloadsTheBreakdown() throws Exception {
        for (int back = 1; back <= 14; back++) {
            spend("cat-food", 100 * back, inMonth(back));
        }
        SpendSummaryActivity activity = start(SpendSummaryActivity.class, new Intent());
        BarChart chart = (BarChart) activity.findViewById(R.id.barchart);
        assertEquals(12, chart.getData().getXValCount());
        assertEquals(12, chart.getData().getYValCount());

        // the six latest months are in view; the first of them is six months back
        float slot = chart.getWidth() / 6f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slot / 2, chart.getHeight() / 2f, 0));
        settle();

        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.category_list_container);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(600),
                ((TextView) rows.getChildAt(0).findViewById(R.id.category_spend)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(600),
                ((TextView) activity.findViewById(R.id.selectedPeriodSpend)).getText().toString());
    }

    /** The weekly view: two weeks of spend, a week apart; the latest week is chosen. */
    private SpendSummaryActivity weeklyView() throws Exception {
        spend("cat-food", 500, DateUtils.addDays(new Date(), -2));
        spend("cat-travel", 900, DateUtils.addDays(new Date(), -9));
        Utils.putInt(app, SpendSummaryActivity.GET_LAST_VIEWED_SUMMARY, 1);
        return start(SpendSummaryActivity.class, new Intent());
    }

    @Test
    public void theWeeklyTrendHasABarForEachWeeksSpend() throws Exception {
        BarChart chart = (BarChart) weeklyView().findViewById(R.id.barchart);
        assertEquals(900, chart.getData().getDataSets().get(0).getEntryForXIndex(0).getVal(), 0.001);
        assertEquals(500, chart.getData().getDataSets().get(0).getEntryForXIndex(1).getVal(), 0.001);
    }

    @Test
    public void theTitleFollowsTheChosenBar() throws Exception {
        SpendSummaryActivity activity = weeklyView();
        BarChart chart = (BarChart) activity.findViewById(R.id.barchart);
        float slot = chart.getWidth() / 6f;
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, slot / 2, chart.getHeight() / 2f, 0));
        settle();

        Date weekBefore = DateUtils.addDays(new Date(), -9);
        assertEquals(PeriodFormatter.format("week", PeriodUtils.getPeriodStart("week", weekBefore), PeriodUtils.getPeriodEnd("week", weekBefore)),
                ((TextView) activity.findViewById(R.id.category_title)).getText().toString());
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(900),
                ((TextView) activity.findViewById(R.id.selectedPeriodSpend)).getText().toString());
    }
}
