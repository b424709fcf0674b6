package com.branevex.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Lines through the points of its data sets, the y values scaled into the range given and the x
 * values across the width. The selected data set is drawn thicker.
 */
public class LineGraph extends View {

    private final List<GraphDataSet> dataSets = new ArrayList<GraphDataSet>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minY = 0f;
    private float maxY = 0f;
    private int selected = -1;

    public LineGraph(Context context) {
        super(context);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void clear() {
        dataSets.clear();
        selected = -1;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.minY = min;
        this.maxY = max;
        invalidate();
    }

    public float getMinY() {
        return minY;
    }

    public float getMaxY() {
        return maxY;
    }

    public void addDataSet(GraphDataSet dataSet) {
        dataSets.add(dataSet);
        invalidate();
    }

    public List<GraphDataSet> getDataSets() {
        return dataSets;
    }

    public void selectDataSet(int index) {
        this.selected = index;
        invalidate();
    }

    public int getSelectedDataSet() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float range = maxY - minY;
        for (int d = 0; d < dataSets.size(); d++) {
            GraphDataSet set = dataSets.get(d);
            List<GraphPoint> points = set.getPoints();
            if (points.isEmpty() || range <= 0) {
                continue;
            }
            float maxX = Math.max(1f, points.get(points.size() - 1).getX());
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float x = points.get(i).getX() / maxX * getWidth();
                float y = getHeight() - (points.get(i).getY() - minY) / range * getHeight();
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColor());
            if (set.isFilled()) {
                Path fill = new Path(path);
                fill.lineTo(getWidth(), getHeight());
                fill.lineTo(0, getHeight());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setAlpha(64);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((d == selected ? 3 : 1.5f) * density);
            canvas.drawPath(path, paint);
        }
    }
}
