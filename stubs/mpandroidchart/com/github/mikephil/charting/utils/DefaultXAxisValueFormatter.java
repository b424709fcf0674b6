// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// draws the x labels as given.
package com.github.mikephil.charting.utils;

public class DefaultXAxisValueFormatter implements XAxisValueFormatter {

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        return original;
    }
}
