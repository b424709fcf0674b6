package com.branevex.tutorial;

/**
 * Geometry of the tutorial's focus circles.
 */
public final class CircleUtils {

    private CircleUtils() {
    }

    /** Whether (x, y) lies in the circle of the given centre and radius, its edge included. */
    public static boolean isInsideCircle(float x, float y, float centerX, float centerY, float radius) {
        float dx = x - centerX;
        float dy = y - centerY;
        return dx * dx + dy * dy <= radius * radius;
    }
}
