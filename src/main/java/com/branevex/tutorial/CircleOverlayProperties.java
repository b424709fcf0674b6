package com.branevex.tutorial;

import android.graphics.Rect;

/**
 * One tutorial step: the focused spot (its centre and size), the overlay colour, the text, and
 * where the spot is. The clear circle is as wide as the larger side of the spot plus padding.
 * A focusRect, when set, is cut out instead of the circle.
 */
public class CircleOverlayProperties {

    public float centerX;
    public float centerY;
    public float width;
    public float height;
    public float diameter;
    public int overlayColor;
    public String text;
    public Rect focusRect;
    public TutorialPosition position;

    public CircleOverlayProperties(float centerX, float centerY, float width, float height, int overlayColor,
            String text, int padding, TutorialPosition position) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.width = width;
        this.height = height;
        this.overlayColor = overlayColor;
        this.text = text;
        this.diameter = Math.max(width, height) + padding;
        this.position = position;
    }
}
