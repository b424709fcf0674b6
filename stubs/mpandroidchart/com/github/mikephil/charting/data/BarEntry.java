// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// one bar of a bar data set.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
