// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// turns a drawn value into its text.
package com.github.mikephil.charting.utils;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
