package com.branevex.graph;

/**
 * One slice of a PieGraph: its colour, title and value. The value moves to the goal value when
 * the graph animates its slices.
 */
public class PieSlice {

    private int color;
    private float value;
    private float goalValue;
    private String title;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getGoalValue() {
        return goalValue;
    }

    public void setGoalValue(float goalValue) {
        this.goalValue = goalValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
