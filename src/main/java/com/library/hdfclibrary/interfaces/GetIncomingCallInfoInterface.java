/*
 * Single-method callback that delivers incoming-call details as a list of strings.
 */
package com.library.hdfclibrary.interfaces;

import java.util.ArrayList;

public interface GetIncomingCallInfoInterface {
    public void getIncomingCallInfo(ArrayList<String> incomingCallInfo);
}
