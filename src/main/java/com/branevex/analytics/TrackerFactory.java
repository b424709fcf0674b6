/*
 * Eagerly created singleton that holds the app's Tracker. getTracker returns null until setTracker
 * has been called.
 */
package com.branevex.analytics;

public class TrackerFactory {

    private Tracker tracker;

    private static TrackerFactory ourInstance = new TrackerFactory();

    public static TrackerFactory getInstance() {
        return ourInstance;
    }

    private TrackerFactory() {
    }

    public Tracker getTracker() {
        return tracker;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }
}
