/*
 * Sends a SOAP callCancel request that reports why a call ended, off the main thread, and shows a
 * connection error dialog when the post fails. onPreExecute builds the XML envelope from the
 * shared user name and the reason. doInBackground posts it over the SSL client and records the
 * kind of failure in exception_identifier. onPostExecute reads that code to choose between
 * handling the reply and showing the dialog. The request and response fields carry state between
 * these callbacks, so the envelope must exist before doInBackground reads it.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class CallEndAsyncTask extends AsyncTask<String, String, String> {

    Context context;
    String reason;
    /**
     * -1 means no failure; 0 is a socket error, 1 a connection timeout and 2 any other exception.
     * doInBackground sets it and onPostExecute reads it.
     */
    int exception_identifier;
    String wsdl;
    String custName;
    String request, response;
    AlertDialog alertDialog;

    /**
     * Copies the user name and service address from CommonValues at construction; the request
     * itself reads CommonValues again in onPreExecute and doInBackground.
     */
    public CallEndAsyncTask(Context activity, String reason) {
        this.context = activity;
        this.reason = reason;
        custName = CommonValues.userName;
        wsdl = CommonValues.WSDL;
        exception_identifier = -1;
    }

    /**
     * Without a context, onPreExecute creates no AlertDialog and onPostExecute skips the error
     * dialog, so failures are only logged.
     */
    public CallEndAsyncTask(String reason) {
        this.context = null;
        exception_identifier = -1;
        custName = CommonValues.userName;
        this.reason = reason;
    }

    private String callEndValue(String result) {

        return "";
    }

    /**
     * Codes 0 to 2 all get the same message, and any other code leaves the message unset. It
     * relies on alertDialog having been created in onPreExecute.
     */
    public void displayDialog(int errorNo) {
        if(context!=null) {
            alertDialog.setTitle("HDFC Bank");
            alertDialog.setCanceledOnTouchOutside(false);
        }
        switch (errorNo) {
            case 0:
                alertDialog.setMessage("We are unable to connect now,  please  try after some time");
                break;
            case 1:
                alertDialog.setMessage("We are unable to connect now,  please  try after some time");
                break;
            case 2:
                alertDialog.setMessage("We are unable to connect now,  please  try after some time");
                break;
            default:
                break;
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();

            }
        });
        // An exception from show(), for example when the context's window is no longer attached,
        // is printed instead of escaping onPostExecute.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient client = null;
        try {
            HttpPost post = new HttpPost(CommonValues.WSDL);
            StringEntity se = new StringEntity(request, "UTF-8");
            se.setContentType("text/xml");
            post.setHeader("Content-Type", "text/xml;charset=UTF-8");
            post.setEntity(se);

            BasicHttpParams httpParams = new BasicHttpParams();
            // Both the connect and the read time out after 12000 ms. A connect timeout lands in
            // the ConnectTimeoutException branch as code 1. A read timeout is not a
            // SocketException, so it falls through to code 2.
            HttpConnectionParams.setConnectionTimeout(httpParams, 12000);
            HttpConnectionParams.setSoTimeout(httpParams, 12000);

            client = new SSLHttpClient(httpParams);
            HttpResponse httpResponse = client.execute(post);
            // BasicResponseHandler throws for status codes of 300 and above, and the generic catch
            // turns that into code 2.
            response = new BasicResponseHandler().handleResponse(httpResponse);
        } catch (SocketException e) {
            e.printStackTrace();
            exception_identifier = 0;
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            exception_identifier = 1;
        } catch (Exception e) {
            e.printStackTrace();
            exception_identifier = 2;
        } finally {
            // client is still null if building the post failed first; otherwise its connection
            // manager is shut down whether or not the call succeeded.
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        // After a failure this logs the empty string set in onPreExecute.
        Log.e("response", response);

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any value other than 0, 1 or 2, which here can only be the initial -1, counts as
        // success.
        if ((exception_identifier != 0) && (exception_identifier != 1) && (exception_identifier != 2))
            callEndValue(result);
        else {
            if(context!=null)
                displayDialog(exception_identifier);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(context!=null)
            alertDialog = new AlertDialog.Builder(context).create();

        // Built on the UI thread before doInBackground runs, so the background thread only reads
        // the finished string.
        request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<web:callCancel>" +
                "<userName>"+CommonValues.userName+"</userName>" +
                "<status>" + reason + "</status>" +
                "</web:callCancel>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        Log.e("call end request", request);

        // Reset so that a failed post leaves an empty string rather than an earlier reply.
        response = "";
    }

}
