/*
 * Keeps a FloatingActionButton above a Snackbar in a CoordinatorLayout by shifting the button up
 * by the part of the Snackbar currently on screen.
 */
package com.branevex.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

/**
 * Title: FloatingActionButtonBehavior
 * <p> </p>
 * Description: Moves the FAB up while a Snackbar is in view
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior {

    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Example: a 120px Snackbar at translation 0 gives -120, halfway in at 60 it gives -60,
        // and off screen at 120 or more it gives 0, so the button never moves down.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        ((FloatingActionButton)child).setTranslationY(translationY);
        return true;
    }
}
