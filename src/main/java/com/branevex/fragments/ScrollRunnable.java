package com.branevex.fragments;

/** Scrolls the trend so that the selected bar is the last one in view. */
class ScrollRunnable implements Runnable {

    private final TrendFragment fragment;

    ScrollRunnable(TrendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.barChart != null) {
            fragment.barChart.moveViewToX(Math.max(0, fragment.selectedIndex - 5));
        }
    }
}
