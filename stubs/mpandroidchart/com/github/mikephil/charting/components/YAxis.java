// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// a y axis: where its labels go and where it starts.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float axisMinValue = Float.NaN;

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setAxisMinValue(float min) {
        this.axisMinValue = min;
    }

    public float getAxisMinValue() {
        return axisMinValue;
    }
}
