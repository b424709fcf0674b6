// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// the entries of one data set with their colours and value style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected final List<T> yVals;
    private final String label;
    private final List<Integer> colors = new ArrayList<Integer>();
    private boolean drawValues = true;
    private int valueTextColor = Color.BLACK;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals != null ? yVals : new ArrayList<T>();
        this.label = label;
        colors.add(Color.rgb(140, 234, 255));
    }

    public List<T> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public String getLabel() {
        return label;
    }

    public T getEntryForXIndex(int xIndex) {
        for (T e : yVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public List<Integer> getColors() {
        return colors;
    }

    /** The colour of the entry at the index (the colours repeat). */
    public int getColor(int index) {
        return colors.get(Math.abs(index) % colors.size());
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getYMax() {
        float max = 0f;
        for (T e : yVals) {
            max = Math.max(max, e.getVal());
        }
        return max;
    }

    public float getYValueSum() {
        float sum = 0f;
        for (T e : yVals) {
            sum += Math.abs(e.getVal());
        }
        return sum;
    }
}
