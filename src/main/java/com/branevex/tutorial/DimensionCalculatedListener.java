package com.branevex.tutorial;

/**
 * Told the size of a view once layout has measured it.
 */
public interface DimensionCalculatedListener {

    void onDimensionCalculated(int width, int height, TutorialLayoutListener layoutListener);
}
