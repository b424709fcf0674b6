package com.branevex.tutorial;

/**
 * Closes the tutorial that shows an overlay.
 */
public interface DismissCallback {

    void dismiss();
}
