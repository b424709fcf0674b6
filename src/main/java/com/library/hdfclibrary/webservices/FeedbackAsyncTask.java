/*
 * Sends a call's end status, with the customer's rating and comment, as a SOAP request and reports
 * through delegate whether the server accepted it. onPreExecute shows a progress dialog and builds
 * the envelope from the call id captured at construction. doInBackground posts the envelope over
 * the SSL client and records a failure code. onPostExecute then either parses the reply's status
 * element and calls delegate with "true" or "false", or shows an error dialog.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.FeedbackSubmitInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.net.SocketException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Posts the feedback asked after end of a call, from customer to server
 */

public class FeedbackAsyncTask extends AsyncTask<String, String, String> {

    Context context;
    int rating;
    String callId, description;
    /**
     * -1 until doInBackground fails; 0 means a socket error, 1 a connect timeout and 2 any other
     * exception.
     */
    int exception_identifier;
    String wsdl;
    String request, response;
    AlertDialog alertDialog;
    ProgressDialog feedBackProgress;
    /**
     * Receives the outcome on the UI thread. It must be set before execute, because the success
     * path calls it without a null check.
     */
    public FeedbackSubmitInterface delegate = null;

    public FeedbackAsyncTask(Context activity, int rating, String description) {
        context = activity;
        this.rating = rating;
        this.description = description;
        // Takes the call id held in callIdCopy at construction, not the value at execute time.
        callId = CommonValues.callIdCopy;
        wsdl = CommonValues.WSDL;
        exception_identifier = -1;
    }

    private String getFeedbackResult(final String result) {
    	// Parses the response field rather than the result argument; both hold the same string
    	// because doInBackground returns response.
    	String response = this.response;
        try {
            XmlPullParserFactory factory;
            factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp;

            xpp = factory.newPullParser();
            // setInput gets no encoding, so the parser detects it from these UTF-8 bytes.
            ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
            // With namespace processing off, names keep any prefix, so a tag such as ns:status
            // would not match "status".
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(is, null);

            int eventType = xpp.getEventType();
            // last text seen, taken as the result when the status tag closes
            String text = null;
            // For <status>true</status>, START_TAG clears text, TEXT sets it to true, and the
            // status END_TAG copies it into response. An empty <status/> gives "". If several
            // status elements appear the last one wins, and with none the raw reply is returned.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        text = "";
                        break;
                    case XmlPullParser.END_TAG:
                        name = xpp.getName();
                        if (name.equalsIgnoreCase("status"))
                            response = text;
                        break;
                    case XmlPullParser.TEXT:
                        text = xpp.getText();
                        break;
                }

                eventType = xpp.next();
            }

        } catch (Exception e) {
            // A parse error keeps whatever response held at that point, either the raw reply or a
            // status already found.
            e.printStackTrace();
        }

        return response;
    }

    public void displayDialog(int errorNo) {
        // Closes the progress dialog first so that only the error alert remains on screen.
        if (feedBackProgress.isShowing())
            feedBackProgress.dismiss();

        alertDialog.setTitle("HDFC Bank");
        alertDialog.setCanceledOnTouchOutside(false);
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
            HttpConnectionParams.setConnectionTimeout(httpParams, 12000);
            // Both timeouts are 12 seconds. A read timeout and any status of 300 or above both end
            // in the generic catch as code 2.
            HttpConnectionParams.setSoTimeout(httpParams, 12000);

            client = new SSLHttpClient(httpParams);
            HttpResponse httpResponse = client.execute(post);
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
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

        Log.e("response", response);

        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if ((exception_identifier != 0) && (exception_identifier != 1) && (exception_identifier != 2)) {
            // temp is "true" only when the status text equals true, ignoring case. Anything else,
            // including a reply with no status element, reports "false".
            String temp = getFeedbackResult(result);
            if (temp.equalsIgnoreCase("true"))
                delegate.onFeedbackSubmissionCompleted("true");
            else
                delegate.onFeedbackSubmissionCompleted("false");

            feedBackProgress.dismiss();
        } else {
            displayDialog(exception_identifier);

        }

        // Dismissing again after either branch has no effect if the dialog is already closed.
        feedBackProgress.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        alertDialog = new AlertDialog.Builder(context).create();
        feedBackProgress = new ProgressDialog(context);
        feedBackProgress.setMessage("Submitting feedback, wait...");
        feedBackProgress.show();
        // Made non-cancellable so it stays until onPostExecute dismisses it.
        feedBackProgress.setCancelable(false);
        feedBackProgress.setCanceledOnTouchOutside(false);

        // The description is HTML-encoded so characters like < and & stay valid XML, and a null
        // description becomes the text null. The rating follows a || separator, so description
        // Good with rating 4 gives Good||4.
        request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<web:getCallEndsByCustomerInfo>" +
                "<callId>" + callId + "</callId>" +
                "<callStatus>" + "Ended" + "</callStatus>" +
                "<customerFeedback>" + (description != null ? TextUtils.htmlEncode(description) : description) + "||" + rating + "</customerFeedback>" +
                "</web:getCallEndsByCustomerInfo>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        Log.e("feedback", request);

        // Reset so that a failed post is parsed as an empty reply, which reports "false" only if
        // no failure code was set.
        response = "";
    }

}
