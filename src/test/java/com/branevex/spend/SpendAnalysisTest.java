package com.branevex.spend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.SpendSummaryActivity;
import com.branevex.fragments.DailyCategoryFragment;
import com.branevex.fragments.WeeklyCategoryFragment;
import com.branevex.fragments.YearlyCategoryFragment;
import com.branevex.whizlib.R;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;

/** Job 2: spend analysis by day, week, month and year: each category's share and the last period. */
public class SpendAnalysisTest extends SpendTestBase {

    private static View row(SpendSummaryActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.category_list_container)).getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theLastMonthsSpendByCategoryIsComparedWithTheMonthBefore() throws Exception {
        spend("cat-food", 800, inMonth(1));
        spend("cat-travel", 200, inMonth(1));
        spend("cat-food", 500, inMonth(2));
        spend("cat-travel", 400, inMonth(2));
        SpendSummaryActivity activity = start(SpendSummaryActivity.class, new Intent());

        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.category_list_container)).getChildCount());
        View food = row(activity, 0);
        assertEquals("Food", text(food, R.id.category_name));
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(800), text(food, R.id.category_spend));
        assertEquals(0.8f, ((LinearLayout.LayoutParams) food.findViewById(R.id.category_fill).getLayoutParams()).weight, 0.001);
        assertEquals(Utils.getCurrencyFormatNoDecimals().format(300) + " more than last month",
                text(food, R.id.txv_category_last_month_comparision));
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.txv_category_last_month_comparision).getVisibility());
        PieChart pie = (PieChart) activity.findViewById(R.id.piegraph);
        assertEquals(0.8f, pie.getData().getDataSet().getYVals().get(0).getVal(), 0.001);
    }

    @Test
    public void eachPeriodTypeHasItsBreakdown() throws Exception {
        spend("cat-food", 800, inMonth(1));
        SpendSummaryActivity activity = start(SpendSummaryActivity.class, new Intent());
        Spinner periods = (Spinner) activity.findViewById(R.id.spinner);
        Class<?>[] fragments = {DailyCategoryFragment.class, WeeklyCategoryFragment.class, null, YearlyCategoryFragment.class};
        for (int position : new int[]{0, 1, 3}) {
            periods.setSelection(position);
            settle();
            assertTrue(fragments[position].isInstance(
                    activity.getSupportFragmentManager().findFragmentById(R.id.category_fragment_container)));
            assertEquals(position, Utils.getInt(app, SpendSummaryActivity.GET_LAST_VIEWED_SUMMARY, 2));
        }
        // the year holds last month's spend
        assertEquals("Food", text(row(activity, 0), R.id.category_name));
    }
}
