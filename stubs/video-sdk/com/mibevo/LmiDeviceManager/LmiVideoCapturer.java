/*
 * Stand-in for the video SDK's camera capturer (a device library that is not rebuilt here).
 * It keeps whether capturing is paused, as the call screen tells it; no camera is opened.
 */
package com.mibevo.LmiDeviceManager;

public class LmiVideoCapturer {

    private static volatile boolean paused = true;

    public static void onActivityPause() {
        paused = true;
    }

    public static void onActivityResume() {
        paused = false;
    }

    public static boolean isPaused() {
        return paused;
    }
}
