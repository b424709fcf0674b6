package com.branevex.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bars side by side, each as tall as its value against the largest bar, with the labels
 * under them and, when asked, the value texts above them. A tap on a bar tells the listener its
 * index and, with popups on, shows its value text.
 */
public class BarGraph extends View {

    /** Told the index of the bar the user tapped. */
    public interface OnBarClickedListener {
        void onClick(int index);
    }

    private final List<BarEntry> bars = new ArrayList<BarEntry>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showValues = true;
    private boolean showAxis = true;
    private boolean showLabels = true;
    private boolean showBarText = false;
    private boolean showPopup = false;
    private float barSpacing = 10f;
    private float startValue = 0f;
    private OnBarClickedListener listener;

    public BarGraph(Context context) {
        super(context);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<BarEntry> getBars() {
        return bars;
    }

    public void setBars(List<BarEntry> entries) {
        bars.clear();
        if (entries != null) {
            bars.addAll(entries);
        }
        invalidate();
    }

    public void setShowValues(boolean show) {
        this.showValues = show;
    }

    public void setShowAxis(boolean show) {
        this.showAxis = show;
    }

    public void setShowLabels(boolean show) {
        this.showLabels = show;
    }

    public void setShowBarText(boolean show) {
        this.showBarText = show;
    }

    public void setShowPopup(boolean show) {
        this.showPopup = show;
    }

    /** The gap between bars, in dp. */
    public void setBarSpacing(float spacing) {
        this.barSpacing = spacing;
    }

    /** The height, in dp, that every bar has at least (so empty bars still show). */
    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setOnBarClickedListener(OnBarClickedListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        invalidate();
    }

    /** The bar under the x coordinate, or -1. */
    int barAt(float x) {
        if (bars.isEmpty() || getWidth() == 0) {
            return -1;
        }
        int index = (int) (x / ((float) getWidth() / bars.size()));
        return index >= 0 && index < bars.size() ? index : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int index = barAt(event.getX());
            if (index >= 0) {
                if (showPopup && bars.get(index).getValueText().length() > 0) {
                    Toast.makeText(getContext(), bars.get(index).getValueText(), Toast.LENGTH_SHORT).show();
                }
                if (listener != null) {
                    listener.onClick(index);
                }
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float textSize = 10 * density;
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        float bottom = getHeight() - (showLabels ? textSize * 1.6f : 0f);
        float top = (showValues || showBarText) ? textSize * 1.6f : 0f;
        float max = 0f;
        for (BarEntry bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        float slot = (float) getWidth() / bars.size();
        float gap = Math.min(barSpacing * density, slot / 2f);
        for (int i = 0; i < bars.size(); i++) {
            BarEntry bar = bars.get(i);
            float share = max > 0 ? bar.getValue() / max : 0f;
            float barTop = bottom - Math.max(startValue * density, (bottom - top) * share);
            float left = i * slot + gap / 2f;
            paint.setColor(bar.getColor());
            canvas.drawRect(left, barTop, left + slot - gap, bottom, paint);
            paint.setColor(0xFF757575);
            if ((showValues || showBarText) && bar.getValue() != 0) {
                canvas.drawText(bar.getValueText(), left + (slot - gap) / 2f, barTop - textSize / 3f, paint);
            }
            if (showLabels) {
                canvas.drawText(bar.getLabel(), left + (slot - gap) / 2f, getHeight() - textSize / 3f, paint);
            }
        }
        if (showAxis) {
            paint.setColor(0xFF9E9E9E);
            canvas.drawLine(0, bottom, getWidth(), bottom, paint);
        }
    }
}
