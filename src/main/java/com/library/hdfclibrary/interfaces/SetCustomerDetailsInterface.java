/*
 * Single-method callback that delivers the response message after customer details are set.
 */
package com.library.hdfclibrary.interfaces;

public interface SetCustomerDetailsInterface {
    public void onCustomerDetailsSetCompleted(String response_message);
}
