package com.branevex.views;

/**
 * Told when a category of a CategoryGridRenderer's grid is tapped; the renderer's
 * getSelectedCategory() gives it.
 */
public interface CategoryGridClickListener {
    void onClick();
}
