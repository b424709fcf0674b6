// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// the bars of a bar chart. The listener told which bar is selected is this app's addition.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    /** Told when the chart highlights one of this set's bars. */
    public interface OnBarSelectedListener {
        void onBarSelected(int xIndex);
    }

    private float barSpacePercent = 15f;
    private int highLightColor = Color.BLACK;
    private OnBarSelectedListener barSelectedListener;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        this.barSpacePercent = percent;
    }

    public float getBarSpace() {
        return barSpacePercent / 100f;
    }

    public void setHighLightColor(int color) {
        this.highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    /** Bars here are never stacked: one value each. */
    public int getStackSize() {
        return 1;
    }

    public void setOnBarSelectedListener(OnBarSelectedListener listener) {
        this.barSelectedListener = listener;
    }

    public OnBarSelectedListener getOnBarSelectedListener() {
        return barSelectedListener;
    }
}
