package com.branevex.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Once the big pie has shrunk, the small pie is back in its place. */
class PieShrinkListener extends AnimatorListenerAdapter {

    private final PeriodCategoryFragment fragment;

    PieShrinkListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        fragment.showingBigPie = false;
        fragment.bigPieChart.setVisibility(View.GONE);
        fragment.bigPieChart.setScaleX(1f);
        fragment.bigPieChart.setScaleY(1f);
        fragment.piechart.setVisibility(View.VISIBLE);
    }
}
