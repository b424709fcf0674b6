/*
 * Sends the user's stored profile values to a SOAP endpoint in the background and reports
 * "success" or "failure" to a delegate. onPreExecute builds the envelope on the UI thread from
 * CommonValues, passing each filled field through CommonValues.ed.encrypt. doInBackground posts it
 * through SSLHttpClient with 12-second timeouts. onPostExecute reads the text of the return
 * element from the reply. The three callbacks share the request, response and exception_identifier
 * fields, so the request must be built before doInBackground reads it, and on any exception the
 * delegate is not called at all.
 */
package com.library.hdfclibrary.webservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.SetCustomerDetailsInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SetCustomerDetailsAsyncTask extends AsyncTask<String, String, String> {

    /**
     * Must be assigned before the task finishes, because onPostExecute calls it without a null
     * check when no exception occurred.
     */
    public SetCustomerDetailsInterface delegate = null;
    String request, response;
    Context context;
    /**
     * -1 means no exception, 0 a SocketTimeoutException, 1 a ConnectTimeoutException and 2 any
     * other exception; onPostExecute only tests for membership in 0..2.
     */
    int exception_identifier;

    public SetCustomerDetailsAsyncTask(SetCustomerDetailsInterface delegate, Context ctx) {
        this.delegate = delegate;
        context = ctx;
        request = "";
        // Starting at "" means a failed post still leaves a non-null string for the Log.e call and
        // the parser later on.
        response = "";
        exception_identifier = -1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Empty elements such as salute, fatherName and custDob are sent with no content;
        // deviceId, deviceIp, staticIp and imeiNo all carry the same fixed literal, and
        // deviceBrand comes from Build.MANUFACTURER.
        request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<web:customerDetails>" +
                "<salute></salute>" +
                "<firstName>" + CommonValues.ed.encrypt(CommonValues.firstName) + "</firstName>" +
                "<midName>" + CommonValues.ed.encrypt(CommonValues.middleName) + "</midName>" +
                "<lastName>" + CommonValues.ed.encrypt(CommonValues.lastName) + "</lastName>" +
                "<fatherName>" + "</fatherName>" +
                "<customerId>" + CommonValues.ed.encrypt(CommonValues.userName) + "</customerId>" +
                "<registrationId>" + CommonValues.ed.encrypt(CommonValues.registration_id) + "</registrationId>" +
                "<mobileOsType>" + CommonValues.ed.encrypt("android") + "</mobileOsType>" +
                "<audioVideo>" + "</audioVideo>" +
                "<deviceId>" + CommonValues.ed.encrypt("123") + "</deviceId>" +
                "<deviceIp>" + CommonValues.ed.encrypt("123") + "</deviceIp>" +
                "<staticIp>" + CommonValues.ed.encrypt("123") + "</staticIp>" +
                "<deviceBrand>" + CommonValues.ed.encrypt(Build.MANUFACTURER) + "</deviceBrand>" +
                "<imeiNo>" + CommonValues.ed.encrypt("123") + "</imeiNo>" +
                "<geoLocation>" + "</geoLocation>" +
                "<accountNo>" + CommonValues.ed.encrypt(CommonValues.customerAccount) + "</accountNo>" +
                "<custDob>" + "</custDob>" +
                "<addrsLine1>" + "</addrsLine1>" +
                "<addrsLine2>" + "</addrsLine2>" +
                "<email>" + CommonValues.ed.encrypt(CommonValues.email) + "</email>" +
                "<homePhone>" + "</homePhone>" +
                "<cellPhone>" + CommonValues.ed.encrypt(CommonValues.line1Number) + "</cellPhone>" +
                "</web:customerDetails>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

    }

    @Override
    protected String doInBackground(String... params) {
        HttpClient httpClient = null;
        try {
            HttpPost httpPost = new HttpPost(CommonValues.WSDL);

            // The entity is encoded as UTF-8, which matches the charset declared in the explicit
            // Content-Type header below.
            StringEntity stringEntity = new StringEntity(request, "UTF-8");
            stringEntity.setContentType("text/xml");

            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            httpPost.setEntity(stringEntity);

            HttpParams params1 = new BasicHttpParams();
            // Both the connect timeout and the socket read timeout are 12000 ms, that is 12
            // seconds each.
            HttpConnectionParams.setConnectionTimeout(params1, 12000);
            HttpConnectionParams.setSoTimeout(params1, 12000);

            httpClient = new SSLHttpClient(params1);
            HttpResponse httpResponse = httpClient.execute(httpPost);

            BasicResponseHandler basicResponseHandler = new BasicResponseHandler();

            // BasicResponseHandler returns the body as a string for a 2xx status and throws for
            // 300 or above, so an error status ends up as code 2.
            response = basicResponseHandler.handleResponse(httpResponse);
        } catch (SocketTimeoutException ste) {
            ste.printStackTrace();
            exception_identifier = 0;
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            exception_identifier = 1;
        } catch (Exception e) {
            e.printStackTrace();
            exception_identifier = 2;
        } finally {
            // httpClient is still null if the exception came before the client was built.
            // Otherwise shutting down the connection manager releases its connections on both
            // success and failure.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        Log.e("set customer details response", response);
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Any recorded exception is only logged, so the caller gets no callback in that case.
        if (exception_identifier == 0 || exception_identifier == 1 || exception_identifier == 2) {
            Log.e("exception setting customer details", "an exception occured while setting customer details");
        } else {
            String new_Response = parseSetCustomerDetails(s);
            // The match ignores case, so "SUCCESS" also counts. Any other text, including a raw
            // reply that had no return element, is reported as "failure".
            if (new_Response.equalsIgnoreCase("success")) {
                delegate.onCustomerDetailsSetCompleted("success");
            } else {
                delegate.onCustomerDetailsSetCompleted("failure");
            }
        }
    }

    /**
     * Parses the response field, not the argument. temp starts as the whole reply, so if no return
     * element closes or parsing fails, the raw reply text is returned. Example: a body ending in
     * <return>Success</return> sets temp to "Success".
     */
    private String parseSetCustomerDetails(String setDetails) {
        String temp = response;
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream input = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
            // With namespace processing off, getName gives the tag exactly as written, including
            // any prefix, so only an element written as plain "return" matches.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);

            int event_type = parser.getEventType();
            // Holds the text of the most recent TEXT event, which is what a closing return tag
            // picks up.
            String tempText = null;
            String customerDetailsStatus;

            while (event_type != XmlPullParser.END_DOCUMENT) {
                // getName is null for TEXT events, but it is only dereferenced in the END_TAG
                // branch, where it is set.
                String name = parser.getName();
                switch (event_type) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        tempText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (name.equalsIgnoreCase("return")) {
                            customerDetailsStatus = tempText;
                            // A later return element overwrites an earlier one, so the last one
                            // wins.
                            temp = customerDetailsStatus;
                        }
                        break;
                }
                event_type = parser.next();
            }

        } catch (Exception e) {
            // A parse error keeps whatever temp held at that point: the raw reply, or a return
            // value found earlier.
            e.printStackTrace();
        }

        return temp;
    }
}
