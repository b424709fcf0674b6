/*
 * Books a scheduled call through a SOAP request and hands the returned schedule id and status to a
 * delegate as a list. The constructor snapshots the user name, date, time and endpoint from
 * CommonValues and creates the error alert. onPreExecute builds the envelope with plain,
 * unencrypted values plus several fixed literals, then shows a non-cancelable progress dialog.
 * doInBackground posts the envelope. onPostExecute either shows the alert or parses the reply, and
 * it dismisses the progress dialog in both cases. The request, response and exception_indexer
 * fields carry state between these callbacks.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.ScheduleCallInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SetScheduleCallAsyncTask extends AsyncTask<String, String, String> {

    /**
     * date and time are copied from CommonValues in the constructor. The customerId in
     * the request is read from CommonValues later, in onPreExecute.
     */
    String date, time, custId, response, ccmsScheduleId, status, request, service, wsdl;
    /**
     * -1 means no exception, 0 a SocketException, 1 a ConnectTimeoutException and 2 anything else;
     * onPostExecute only checks membership in 0..2.
     */
    int exception_indexer;
    Context context;
    AlertDialog adt;
    /**
     * Created in onPreExecute, so it is null until execute() has been called.
     */
    ProgressDialog scheduleDialog;

    /**
     * Must be set before execute(), because a successful reply is passed to it without a null
     * check.
     */
    public ScheduleCallInterface delegate = null;

    public SetScheduleCallAsyncTask(Context context, String service) {
        this.context = context;
        custId = CommonValues.userName;
        // Because these values are copied here, changes made to CommonValues after construction do
        // not reach the request.
        date = CommonValues.unformattedDate;
        time = CommonValues.unformattedTime;
        this.service = service;
        exception_indexer = -1;
        wsdl = CommonValues.WSDL;
        // A single alert is created per task and reused by displayDialog.
        adt = new AlertDialog.Builder(this.context).create();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        scheduleDialog = new ProgressDialog(context);
        scheduleDialog.setTitle("Scheduling, wait...");
        scheduleDialog.setMessage("scheduling in progress, please wait...");

        // callType, city, callPreference, callMedium, branchName and callPreferenceName are fixed
        // literals; service comes from the constructor, and the customer, mobile and email values
        // are read from CommonValues at this moment.
        request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<web:getScheduledCallByCustomerInfo>" +
                "<customerId>" + CommonValues.userName + "</customerId>" +
                "<callType>schedule</callType>" +
                "<date>" + date + "</date>" +
                "<time>" + time + "</time>" +
                "<city>kolkata</city>" +
                "<callPreference>VM</callPreference>" +
                "<callPreferenceMobileNo>" + CommonValues.line1Number + "</callPreferenceMobileNo>" +
                "<callPreferenceEmail>" + CommonValues.email + "</callPreferenceEmail>" +
                "<callMedium>Phone</callMedium>" +
                "<service>" + service + "</service>" +
                "<branchName>Gariahat</branchName>" +
                "<callPreferenceName>RM/BM/Agent Name</callPreferenceName>" +
                "</web:getScheduledCallByCustomerInfo>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        // Resetting response to "" keeps Log.e and the parser supplied with a non-null string if
        // the post fails.
        response = "";
        Log.e("schedule request", request);

        // The dialog is shown first and then made non-cancelable, so neither the back key nor an
        // outside tap can close it while the request runs.
        scheduleDialog.show();
        scheduleDialog.setCancelable(false);
        scheduleDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The URL is read from CommonValues again here; the wsdl field captured in the
            // constructor is not used for the post.
            HttpPost httpPost = new HttpPost(CommonValues.WSDL);

            StringEntity stringEntity = new StringEntity(request, "UTF-8");
            stringEntity.setContentType("text/xml");

            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            httpPost.setEntity(stringEntity);

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 12000);
            HttpConnectionParams.setSoTimeout(httpParams, 12000);

            SSLHttpClient sslHttpClient = new SSLHttpClient(httpParams);
            // The inner finally shuts the connection manager down even when execute throws; the
            // exception still reaches the outer catches.
            try {
                HttpResponse httpResponse = sslHttpClient.execute(httpPost);

                BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
                response = basicResponseHandler.handleResponse(httpResponse);
            } finally {
                sslHttpClient.getConnectionManager().shutdown();
            }

        } catch (SocketException ste) {
            ste.printStackTrace();
            exception_indexer = 0;
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            exception_indexer = 1;
        } catch (Exception e) {
            e.printStackTrace();
            exception_indexer = 2;
        }

        Log.e("response", response);
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (exception_indexer == 0 || exception_indexer == 1 || exception_indexer == 2) {
            // On failure the delegate is never called, and the user sees only the alert.
            displayDialog(exception_indexer);
        } else {
            // s is the same string as the response field, which is what scheduleStatus actually
            // parses.
            ArrayList<String> mySchedule = scheduleStatus(s);
            delegate.scheduleCallCompleted(mySchedule);
        }

        // On the error path displayDialog has already dismissed the dialog, so this second dismiss
        // has no effect.
        scheduleDialog.dismiss();
    }

    /**
     * The progress dialog is dismissed first so that it does not stay on screen with the alert.
     * All three codes produce the same message, and OK simply closes the alert.
     */
    private void displayDialog(int id) {
        if (scheduleDialog.isShowing()) {
            scheduleDialog.dismiss();
        }
        adt.setTitle("HDFC Bank");
        adt.setCanceledOnTouchOutside(false);

        switch (id) {
            case 0:
                adt.setMessage("We are unable to connect now,  please  try after some time");
                break;
            case 1:
                adt.setMessage("We are unable to connect now,  please  try after some time");
                break;
            case 2:
                adt.setMessage("We are unable to connect now,  please  try after some time");
                break;
        }
        adt.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                adt.dismiss();
            }
        });

        // Any exception from show is logged and not rethrown, so a failed alert does not crash the
        // callback.
        try {
            adt.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter shadows the field, but the stream is built from this.response. Index 0 gets
     * the text before a closing ccmsScheduleId, and index 1 the text before a closing status.
     * Example: <ccmsScheduleId>42</ccmsScheduleId><status>OK</status> gives ["42", "OK"].
     */
    private ArrayList<String> scheduleStatus(String response) {
        String text = null, finalResponse = response;
        ArrayList<String> scheduledList = new ArrayList<String>();
        XmlPullParser parser;

        try {
            parser = XmlPullParserFactory.newInstance().newPullParser();

            InputStream input = new ByteArrayInputStream(this.response.getBytes(Charset.forName("UTF-8")));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);
            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        text = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        if (tag.equalsIgnoreCase("ccmsScheduleId")) {
                            // add(0, ...) inserts at the front, so a repeated id pushes earlier
                            // entries back.
                            scheduledList.add(0, text);
                        }

                        if (tag.equalsIgnoreCase("status")) {
                            // Inserting at index 1 relies on an id having been added before the
                            // status closes.
                            scheduledList.add(1, text);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A parse failure returns whatever was collected up to that point; a reply with no
            // matching tags gives an empty list.
            e.printStackTrace();
        }

        return scheduledList;
    }
}
