package com.branevex.spend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.whizlib.R;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.Test;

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
}
