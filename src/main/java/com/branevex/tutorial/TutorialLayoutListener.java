package com.branevex.tutorial;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Waits for a view to be laid out with a size, then hands the size to its listener, which places
 * a tutorial step on it and removes this listener.
 */
public class TutorialLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View view;
    private final DimensionCalculatedListener listener;

    public TutorialLayoutListener(View view, DimensionCalculatedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width > 0 && height > 0 && listener != null) {
            listener.onDimensionCalculated(width, height, this);
        }
    }
}
