package com.branevex.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Image view that, once setAdjustViewBounds(true) is called, derives the free dimension from the
 * drawable's intrinsic aspect ratio when exactly one of the two measure specs is EXACTLY.
 */
public class AdjustableImageView extends ImageView {

    /**
     * Mirrors the last value passed to setAdjustViewBounds; while false, onMeasure leaves sizing
     * to ImageView.
     */
    boolean adjustViewBounds;

    /**
     * Constructor for the ImageView.
     *
     * @param context the context
     */
    public AdjustableImageView(Context context) {
        super(context);
    }

    /**
     * Constructor for the ImageView.
     *
     * @param context the context
     * @param attrs   the attributes for the View
     */
    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructor for the ImageView.
     *
     * @param context  the context
     * @param attrs    the attributes for the View
     * @param defStyle the default style to apply to this view
     */
    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks up through ViewGroup parents and returns true at the first one that delays child
     * pressed state; stops at the first parent that is not a ViewGroup.
     */
    private boolean hasDelayedPressParent() {
        boolean hasDelayedPress = false;
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                hasDelayedPress = true;
                break;
            }
            parent = parent.getParent();
        }
        return hasDelayedPress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Without a drawable there is no intrinsic size to take a ratio from.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (adjustViewBounds) {

            int vw = getDrawable().getIntrinsicWidth();
            int vh = getDrawable().getIntrinsicHeight();
            int H = MeasureSpec.getSize(heightMeasureSpec);
            int W = MeasureSpec.getSize(widthMeasureSpec);
            int Hmode = MeasureSpec.getMode(heightMeasureSpec);
            int Wmode = MeasureSpec.getMode(widthMeasureSpec);

            if (Hmode == MeasureSpec.EXACTLY && Wmode != MeasureSpec.EXACTLY) {

                // width follows the drawable's aspect ratio
                int ww = vw * H / vh;

                // Example: a 200x100 drawable with an exact height of 50 gives a width of 100. The
                // intrinsic height must be positive for the division. Outside a delaying parent,
                // the width is capped by the width spec.
                if (hasDelayedPressParent()) {
                    setMeasuredDimension(ww, H);
                } else {
                    setMeasuredDimension(Math.min(ww, W), Math.min(H, H));
                }
            } else if (Wmode == MeasureSpec.EXACTLY && Hmode != MeasureSpec.EXACTLY) {

                // height follows the drawable's aspect ratio
                int hh = vh * W / vw;

                // Example: a 200x100 drawable with an exact width of 300 gives a height of 150.
                // Outside a delaying parent, the height is capped by the height spec.
                if (hasDelayedPressParent()) {
                    setMeasuredDimension(W, hh);
                } else {
                    setMeasuredDimension(Math.min(W, W), Math.min(hh, H));
                }
            } else {
                // When both dimensions are exact, or neither is, there is nothing to derive.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                return;
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
    }

    /**
     * Controls whether the bounds of this view are constrained to
     * the bounds of the background image. If this value is true, the bounds
     * of this view match the dimensions of the background image. Otherwise,
     * the bounds of the image view must be specified by some other means.
     *
     * @param adjustViewBounds true to set the bounds of this view
     *                         to match those of its background image, false otherwise
     */
    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
