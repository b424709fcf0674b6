// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// a pie of the data set's values with a text in its centre.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.renderer.PieChartRenderer;

public class PieChart extends Chart<PieData> {

    private String centerText = "";
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean drawHole = true;
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        renderer = new PieChartRenderer(this, getAnimator(), getViewPortHandler());
    }

    public void setCenterText(String text) {
        this.centerText = text != null ? text : "";
        invalidate();
    }

    public String getCenterText() {
        return centerText;
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public boolean isDrawHoleEnabled() {
        return drawHole;
    }

    /** The slice under the point, from its angle around the centre. */
    @Override
    protected int xIndexAt(float x, float y) {
        PieData data = getData();
        if (data == null || data.getDataSet() == null) {
            return -1;
        }
        PieDataSet set = data.getDataSet();
        float sum = set.getYValueSum();
        if (sum <= 0) {
            return -1;
        }
        double touch = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        float angle = (float) (((touch - rotationAngle) % 360 + 360) % 360);
        float start = 0f;
        for (Entry e : set.getYVals()) {
            float sweep = Math.abs(e.getVal()) / sum * 360f;
            if (angle >= start && angle < start + sweep) {
                return e.getXIndex();
            }
            start += sweep;
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (drawHole) {
            centerPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, Math.min(cx, cy) / 2f, centerPaint);
        }
        centerPaint.setColor(Color.DKGRAY);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
        String[] lines = centerText.split("\n");
        float lineHeight = centerPaint.getTextSize() * 1.2f;
        float top = cy - lineHeight * (lines.length - 1) / 2f;
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], cx, top + i * lineHeight, centerPaint);
        }
    }
}
