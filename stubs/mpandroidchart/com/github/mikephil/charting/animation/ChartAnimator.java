// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// the animation phases of a chart (always fully drawn here).
package com.github.mikephil.charting.animation;

public class ChartAnimator {

    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
