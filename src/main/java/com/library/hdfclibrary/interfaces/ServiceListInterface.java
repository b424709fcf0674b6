/*
 * Single-method callback that delivers a retrieved service list as strings.
 */
package com.library.hdfclibrary.interfaces;

import java.util.ArrayList;

public interface ServiceListInterface {
    public void onServiceListRetrievalCompleted(ArrayList<String> serviceList);
}
