// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// a value as a percentage with one decimal, e.g. 25.0 %.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;

public class PercentFormatter implements ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("###,###,##0.0");

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
