package com.branevex.fragments;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Date;
import java.util.List;

/**
 * A bar of the trend chosen: its period becomes the selected one, the trend shows its spend and
 * count, and the listener (the spend breakdown) reloads for it. The empty bars that pad the chart
 * choose nothing.
 */
class ChartValueSelectListener implements OnChartValueSelectedListener {

    private final TrendFragment fragment;
    private final List<BarEntry> entries;
    private final BarDataSet dataSet;

    ChartValueSelectListener(TrendFragment fragment, List<BarEntry> entries, BarDataSet dataSet) {
        this.fragment = fragment;
        this.entries = entries;
        this.dataSet = dataSet;
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        int x = e.getXIndex();
        if (x < 0 || x >= fragment.labels.size() || x >= entries.size() || entries.get(x).getVal() == 0f) {
            return;
        }
        Date period = fragment.dateByLabel.get(fragment.labels.get(x));
        if (period == null) {
            return;
        }
        fragment.selectedPeriod = period;
        fragment.selectedIndex = x;
        fragment.selectLatest = false;
        fragment.scrollPending = true;
        fragment.refreshView();
        fragment.barChart.highlightValue(x, dataSet.getStackSize() - 1);
        if (fragment.periodListener != null) {
            fragment.periodListener.onSelect(x, fragment.periodDates.size());
        }
    }
}
