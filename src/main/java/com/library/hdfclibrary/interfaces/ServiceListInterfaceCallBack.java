/*
 * Callback with the same signature as ServiceListInterface, delivering the service list strings.
 */
package com.library.hdfclibrary.interfaces;

import java.util.ArrayList;

public interface ServiceListInterfaceCallBack {
    public void onServiceListRetrievalCompleted(ArrayList<String> serviceList);
}
