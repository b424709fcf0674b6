/*
 * Stand-in for Amazon Mobile Analytics' InitializationException (the SDK is not served here).
 */
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    public InitializationException(String message) {
        super(message);
    }
}
