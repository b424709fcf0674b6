package com.branevex.graph;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A ring of slices drawn clockwise from the start angle, each as wide as its share of the sum of
 * the values. animateSlices moves every slice from its value to its goal value.
 */
public class PieGraph extends View {

    private final List<PieSlice> slices = new ArrayList<PieSlice>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float startAngle = 0f;
    private int animationDuration = 300;
    private ValueAnimator animator;

    public PieGraph(Context context) {
        super(context);
    }

    public PieGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieGraph(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<PieSlice> getSlices() {
        return slices;
    }

    public void addSlice(PieSlice slice) {
        slices.add(slice);
        invalidate();
    }

    public void removeSlices() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        slices.clear();
        invalidate();
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setAnimationDuration(int duration) {
        this.animationDuration = duration;
    }

    /** Moves each slice's value to its goal value over the animation duration. */
    public void animateSlices() {
        if (animator != null) {
            animator.cancel();
        }
        final float[] from = new float[slices.size()];
        final float[] to = new float[slices.size()];
        for (int i = 0; i < slices.size(); i++) {
            from[i] = slices.get(i).getValue();
            to[i] = slices.get(i).getGoalValue();
        }
        final List<PieSlice> animated = new ArrayList<PieSlice>(slices);
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (int i = 0; i < animated.size(); i++) {
                    animated.get(i).setValue(from[i] + (to[i] - from[i]) * f);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0f;
        for (PieSlice slice : slices) {
            total += Math.max(0f, slice.getValue());
        }
        if (total <= 0f) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float thickness = size / 6f;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        oval.set(left + thickness / 2, top + thickness / 2, left + size - thickness / 2, top + size - thickness / 2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        float angle = startAngle;
        for (PieSlice slice : slices) {
            float sweep = Math.max(0f, slice.getValue()) / total * 360f;
            paint.setColor(slice.getColor());
            canvas.drawArc(oval, angle, sweep, false, paint);
            angle += sweep;
        }
    }
}
