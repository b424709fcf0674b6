package com.branevex;

/**
 * Told how far a long job has come: current of total steps.
 */
public interface ProgressListener {

    void onProgressUpdate(int current, int total);
}
