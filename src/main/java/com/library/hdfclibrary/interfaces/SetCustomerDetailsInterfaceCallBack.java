/*
 * Counterpart of SetCustomerDetailsInterface with the same signature, delivering the set-details
 * response message.
 */
package com.library.hdfclibrary.interfaces;

public interface SetCustomerDetailsInterfaceCallBack {

    public void onCustomerDetailsSetCompleted(String response_message);
}
