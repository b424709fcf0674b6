package com.branevex;

import android.os.SystemClock;

/**
 * Counts app sessions: a session starts when a screen becomes active after the app was away for
 * longer than SESSION_TIMEOUT (or for the first time in this process).
 */
public final class AppSessionTracker {

    public static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static long lastActive;
    private static long sessionStart;
    private static int sessionCount;

    private AppSessionTracker() {
    }

    /** A screen of the app became active now. */
    public static synchronized void markActive() {
        long now = SystemClock.elapsedRealtime();
        if (sessionCount == 0 || now - lastActive > SESSION_TIMEOUT) {
            sessionStart = now;
            sessionCount++;
        }
        lastActive = now;
    }
}
