package com.library.hdfclibrary.common;

import android.content.Context;
import android.widget.Toast;

import com.library.hdfclibrary.interfaces.ServiceListInterface;
import com.library.hdfclibrary.interfaces.ServiceListInterfaceCallBack;
import com.library.hdfclibrary.interfaces.SetCustomerDetailsInterface;
import com.library.hdfclibrary.interfaces.SetCustomerDetailsInterfaceCallBack;
import com.library.hdfclibrary.webservices.ServiceListAsyncTask;
import com.library.hdfclibrary.webservices.SetCustomerDetailsAsyncTask;

import java.util.ArrayList;

/**
 * In this class the method that implements the asynctask involved here, and are
 * to be used for retrieving data from the server is declared.
 *
 * The ServiceListInterface.java class is implemented here to get the
 * service list data from the server and pass it on to the registered callback.
 */
public class CommonMethods implements ServiceListInterface,SetCustomerDetailsInterface {

    Context context;
    int request_for_which_service;

    ServiceListAsyncTask serviceListAsyncTask;
    SetCustomerDetailsAsyncTask setCustomerDetailsAsyncTask;

    /**
     * These are static, so one listener is shared by all instances. Each must be set before its
     * task finishes, or the completion methods below throw on null.
     */
    public static ServiceListInterfaceCallBack serviceListInterfaceCallBack = null;
    public static SetCustomerDetailsInterfaceCallBack setCustomerDetailsInterfaceCallBack = null;
    /**
     *
     * @param context                   context of the activity from which we are executing
     * @param request_for_which_service integer indicating which service method to call
     */
    public CommonMethods(Context context, int request_for_which_service) {
        // Creating the object starts the request at once through executeService, so callbacks
        // should be registered before construction.
        this.context = context;
        this.request_for_which_service = request_for_which_service;

        executeService();
    }

    public void executeService() {
        // Only 2 (service list) and 4 (customer details) start a task. Any other value does
        // nothing, and no callback ever fires.
        switch (request_for_which_service) {
            //this case is for getting the services list
            case 2:
                serviceListAsyncTask = new ServiceListAsyncTask(this, context);
                serviceListAsyncTask.execute();
                break;
            case 4:
                setCustomerDetailsAsyncTask = new SetCustomerDetailsAsyncTask(this,
                        context);
                setCustomerDetailsAsyncTask.execute();

        }
    }

    // this method is called when setting the customer details has completed.
    @Override
    public void onCustomerDetailsSetCompleted(String response) {


        // Any reply other than "success", ignoring case, is passed on as "failure". A null reply
        // throws here.
        if (response.equalsIgnoreCase("success")) {
            setCustomerDetailsInterfaceCallBack.onCustomerDetailsSetCompleted("success");

        } else {
            setCustomerDetailsInterfaceCallBack.onCustomerDetailsSetCompleted("failure");
        }
    }

    /**
     * This method is from the interface ServiceListInterface.java and the data
     * retrieved from the server is obtained here.
     *
     * @param arrServiceList Array List of type string which has the list of services
     */
    @Override
    public void onServiceListRetrievalCompleted(ArrayList<String> arrServiceList) {
        // An empty list reaches no listener. The user only sees a toast, and a waiting caller gets
        // no callback.
        if (arrServiceList.size() > 0) {
            serviceListInterfaceCallBack.onServiceListRetrievalCompleted(arrServiceList);
        } else {
            Toast.makeText(context, "The service list could not be retrieved",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
