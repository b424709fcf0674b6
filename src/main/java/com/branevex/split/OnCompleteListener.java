package com.branevex.split;

/**
 * Called on the UI thread once a background task has finished its work.
 */
public interface OnCompleteListener {
    void execute();
}
