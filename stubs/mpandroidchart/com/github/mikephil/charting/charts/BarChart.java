// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// vertical bars of the data set's values, a window of which is visible at a time.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class BarChart extends Chart<BarData> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float visibleXMin = -1f;
    private float visibleXMax = -1f;
    private float lowestVisibleX;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        this.gridBackgroundColor = color;
    }

    /** How many x values show at once (at least min, at most max). */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        this.visibleXMin = minXRange;
        this.visibleXMax = maxXRange;
        invalidate();
    }

    /** Scrolls so that the x index is the first one visible, as far as the values reach. */
    public void moveViewToX(float xIndex) {
        int count = getData() != null ? getData().getXValCount() : 0;
        this.lowestVisibleX = Math.max(0f, Math.min(xIndex, count - visibleCount()));
        invalidate();
    }

    public float getLowestVisibleXIndex() {
        return lowestVisibleX;
    }

    private float visibleCount() {
        int count = getData() != null ? getData().getXValCount() : 0;
        if (visibleXMax > 0 && count > visibleXMax) {
            return visibleXMax;
        }
        return Math.max(1, Math.max(count, (int) visibleXMin));
    }

    @Override
    protected void onHighlighted(Highlight highlight) {
        if (highlight == null || getData() == null) {
            return;
        }
        BarDataSet set = getData().getDataSets().get(highlight.getDataSetIndex());
        if (set.getOnBarSelectedListener() != null) {
            set.getOnBarSelectedListener().onBarSelected(highlight.getXIndex());
        }
    }

    @Override
    protected int xIndexAt(float x, float y) {
        if (getData() == null || getWidth() == 0) {
            return -1;
        }
        int index = (int) (lowestVisibleX + x / (getWidth() / visibleCount()));
        return index < getData().getXValCount() ? index : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getData() == null || getData().getYValCount() == 0) {
            super.onDraw(canvas);
            return;
        }
        if (drawGridBackground) {
            canvas.drawColor(gridBackgroundColor);
        }
        float slot = getWidth() / visibleCount();
        float labelSpace = 16 * getResources().getDisplayMetrics().density;
        float maxVal = 0f;
        for (BarDataSet set : getData().getDataSets()) {
            maxVal = Math.max(maxVal, set.getYMax());
        }
        if (maxVal <= 0) {
            maxVal = 1f;
        }
        Highlight highlighted = getHighlighted();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        for (BarDataSet set : getData().getDataSets()) {
            float space = slot * set.getBarSpace() / 2f;
            for (BarEntry e : set.getYVals()) {
                float left = (e.getXIndex() - lowestVisibleX) * slot;
                float top = (getHeight() - labelSpace) * (1f - e.getVal() / maxVal);
                boolean selected = highlighted != null && highlighted.getXIndex() == e.getXIndex();
                paint.setColor(selected ? set.getHighLightColor() : set.getColor(e.getXIndex()));
                canvas.drawRect(left + space, top, left + slot - space, getHeight() - labelSpace, paint);
            }
        }
        paint.setColor(xAxis.getTextColor());
        for (int i = 0; i < getData().getXValCount(); i++) {
            String label = xAxis.getValueFormatter().getXValue(getData().getXVals().get(i), i, getViewPortHandler());
            canvas.drawText(label, (i - lowestVisibleX + 0.5f) * slot, getHeight() - labelSpace / 4f, paint);
        }
    }
}
