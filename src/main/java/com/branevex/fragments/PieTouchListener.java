package com.branevex.fragments;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.MotionEvent;
import android.view.View;

/** A touch on the small pie opens the big one, grown from the small one's size. */
class PieTouchListener implements View.OnTouchListener {

    private final PeriodCategoryFragment fragment;

    PieTouchListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (fragment.showingBigPie || fragment.bigPieChart.getData() == null
                || fragment.bigPieChart.getData().getYValCount() == 0) {
            return true;
        }
        fragment.showingBigPie = true;
        fragment.piechart.setVisibility(View.INVISIBLE);
        fragment.bigPieChart.setVisibility(View.VISIBLE);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 0.2f, 1.0f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 0.2f, 1.0f);
        ObjectAnimator.ofPropertyValuesHolder(fragment.bigPieChart, pvhX, pvhY).start();
        return true;
    }
}
