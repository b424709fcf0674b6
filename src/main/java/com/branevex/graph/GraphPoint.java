package com.branevex.graph;

/** A point of a LineGraph data set. */
public class GraphPoint {

    private final float x;
    private final float y;

    public GraphPoint(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
