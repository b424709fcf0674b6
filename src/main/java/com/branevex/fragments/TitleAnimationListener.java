package com.branevex.fragments;

import android.view.View;
import android.view.animation.Animation;

/** Once the title has grown to hold the pie, the small pie shows in it. */
class TitleAnimationListener implements Animation.AnimationListener {

    private final PeriodCategoryFragment fragment;

    TitleAnimationListener(PeriodCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fragment.piechart != null && !fragment.showingBigPie && fragment.piechart.getData() != null) {
            fragment.piechart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
