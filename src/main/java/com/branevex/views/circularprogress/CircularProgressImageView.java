package com.branevex.views.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image inside a progress ring. The ring starts at the top and runs clockwise: the secondary
 * progress first, the progress over it, the background colour for the rest.
 */
public class CircularProgressImageView extends ImageView {

    private CircularProgressConfig config;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircularProgressImageView(Context context) {
        super(context);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setProgressConfig(CircularProgressConfig config) {
        this.config = config;
        invalidate();
    }

    public CircularProgressConfig getProgressConfig() {
        return config;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (config == null) {
            return;
        }
        float stroke = 6 * getResources().getDisplayMetrics().density;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(config.getBackgroundColor());
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(config.getSecondaryProgressColor());
        canvas.drawArc(oval, -90, 360f * clamp(config.getSecondaryProgress()) / 100f, false, paint);
        paint.setColor(config.getProgressColor());
        canvas.drawArc(oval, -90, 360f * clamp(config.getProgress()) / 100f, false, paint);
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }
}
