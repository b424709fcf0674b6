// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// the label drawn for an x index.
package com.github.mikephil.charting.utils;

public interface XAxisValueFormatter {
    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
