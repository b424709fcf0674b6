/*
 * Stand-in for Amazon Mobile Analytics' SessionClient (the SDK is not served here).
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public interface SessionClient {

    void pauseSession();

    void resumeSession();
}
