package com.branevex.graph;

import java.util.ArrayList;
import java.util.List;

/** The points of one line of a LineGraph, with its colour and whether the area under it is filled. */
public class GraphDataSet {

    private final List<GraphPoint> points = new ArrayList<GraphPoint>();
    private int color = 0xFF33B5E5;
    private boolean filled;

    public void addPoint(GraphPoint point) {
        points.add(point);
    }

    public List<GraphPoint> getPoints() {
        return points;
    }

    public int getPointCount() {
        return points.size();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isFilled() {
        return filled;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }
}
