/*
 * Measures a VideoView so the video keeps its aspect ratio. When both stored video dimensions are
 * positive, each is divided by the larger of the two video-to-view size ratios, so the result fits
 * the view's current size. Otherwise measurement is left to VideoView.
 */
package com.branevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

/**
 * Title: AspectRatioVideoView <p>
 * Description:  Extends @android.widget.VideoView to keep aspect ratio <p>
 */
public class AspectRatioVideoView extends VideoView {

    private int videoWidth = 0;
    private int videoHeight = 0;

    public AspectRatioVideoView(Context context) {
        this(context, null);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            int width = 0;
            int height = 0;
            float ratioH = (float) videoHeight / getHeight();
            float ratioW = (float) videoWidth / getWidth();
            // The larger ratio marks the tighter side. Example: a 1920x1080 video in a 960x960
            // view gives ratioH 1.125 and ratioW 2, so both sizes divide by 2, giving 960x540.
            if (ratioH > ratioW) {
                height = (int) Math.ceil(videoHeight / ratioH);
                width = (int) Math.ceil(videoWidth / ratioH);
            } else {
                height = (int) Math.ceil(videoHeight / ratioW);
                width = (int) Math.ceil(videoWidth / ratioW);
            }

            Log.i("arvv", "width:" + width + ", height:" + height);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
