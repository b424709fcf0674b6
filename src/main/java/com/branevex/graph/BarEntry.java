package com.branevex.graph;

/**
 * One bar of a BarGraph: its value between the minimum and maximum of the scale, its colour, the
 * label under it and the text shown for its value.
 */
public class BarEntry {

    private float value;
    private float minValue;
    private float maxValue;
    private int color;
    private String label = "";
    private String valueText = "";

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getMinValue() {
        return minValue;
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }
}
