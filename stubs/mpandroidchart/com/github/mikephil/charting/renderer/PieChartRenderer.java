// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// draws the slices of a pie chart, the highlighted one pushed out by the selection shift.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class PieChartRenderer extends DataRenderer {

    private final PieChart chart;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        this.chart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        PieData data = chart.getData();
        if (data == null || data.getDataSet() == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        RectF bounds = viewPortHandler.getContentRect();
        float size = Math.min(bounds.width(), bounds.height());
        float shift = set.getSelectionShift();
        RectF oval = new RectF(bounds.centerX() - size / 2 + shift, bounds.centerY() - size / 2 + shift,
                bounds.centerX() + size / 2 - shift, bounds.centerY() + size / 2 - shift);
        float sum = set.getYValueSum();
        if (sum <= 0) {
            return;
        }
        Highlight highlighted = chart.getHighlighted();
        float angle = chart.getRotationAngle();
        for (Entry e : set.getYVals()) {
            float sweep = Math.abs(e.getVal()) / sum * 360f * animator.getPhaseY();
            paint.setColor(set.getColor(e.getXIndex()));
            RectF r = oval;
            if (highlighted != null && highlighted.getXIndex() == e.getXIndex()) {
                r = new RectF(oval);
                r.inset(-shift, -shift);
            }
            c.drawArc(r, angle + set.getSliceSpace() / 2, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
            angle += sweep;
        }
    }
}
