/*
 * Single-method callback that delivers a call-end status string.
 */
package com.library.hdfclibrary.interfaces;

public interface CallEndInterface {
    public void getCallEndStatus(String status);
}
