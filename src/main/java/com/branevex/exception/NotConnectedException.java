package com.branevex.exception;

/**
 * The server could not be reached (no network, or no answer), so registration could not finish.
 */
public class NotConnectedException extends Exception {

    public NotConnectedException(String message) {
        super(message);
    }
}
