/*
 * Uploads image content that the caller has already turned into text, wrapped in a SOAP envelope,
 * and reports "true" or "false" to a delegate. The constructor stores the image text and file
 * details. onPreExecute builds the request and the error alert. doInBackground posts the request
 * with 12-second timeouts and checks for cancellation once the call returns. onPostExecute shows
 * the alert when an exception was recorded, and otherwise turns the return element into the result
 * string. A cancelled task gets onCancelled in place of onPostExecute, so it reports nothing.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.ImageUploadInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.Charset;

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

public class UploadImageToServer extends AsyncTask<String, String, String> {

    String response, fileType, fileSize, request, wsdl;
    /**
     * Inserted into the envelope exactly as it is, so its content must already be valid XML text.
     */
    StringBuffer imageString;
    AlertDialog adt;
    Context context;
    /**
     * Must be set before execute(), because a finished upload calls it without a null check.
     */
    public ImageUploadInterface delegate = null;
    /**
     * -1 means no exception, 0 a SocketException, 1 a ConnectTimeoutException and 2 anything else.
     */
    int exception_identifier;

    public UploadImageToServer(Context context, StringBuffer imageString, String fileType, String fileSize) {
        this.context = context;
        this.imageString = imageString;
        this.fileType = fileType;
        this.fileSize = fileSize;
        exception_identifier = -1;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        adt = new AlertDialog.Builder(context).create();
        wsdl = CommonValues.WSDL;
        // The file name is the user name, a dash, the current millis and fileType, with no dot
        // added. Example: user "abc", millis 1234 and fileType ".jpg" give "abc-1234.jpg", so
        // fileType has to include its own dot.
        request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                "xmlns:web=\"http://webservice.viccms.rank.com/\">" +
                "<soapenv:Header/>" +
                "<soapenv:Body>" +
                "<web:uploadBinaryFile>" +
                "<userName>" + CommonValues.userName + "</userName>" +
                "<fileName>" + CommonValues.userName + "-" + System.currentTimeMillis() + fileType + "</fileName>" +
                "<imageBytes>" + imageString + "</imageBytes>" +
                "</web:uploadBinaryFile>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        // Starting at "" gives Log.e and the parser a non-null string when the post fails.
        response = "";
    }

    @Override
    protected String doInBackground(String... params) {

        // Declared outside the try so the finally block can reach it; it stays null if the failure
        // happens before construction.
        SSLHttpClient sslHttpClient = null;
        try {
            HttpPost httpPost = new HttpPost(CommonValues.WSDL);

            StringEntity stringEntity = new StringEntity(request, "UTF-8");
            stringEntity.setContentType("text/xml");

            httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
            httpPost.setEntity(stringEntity);

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 12000);
            HttpConnectionParams.setSoTimeout(httpParams, 12000);

            sslHttpClient = new SSLHttpClient(httpParams);
            HttpResponse httpResponse = sslHttpClient.execute(httpPost);

            // If the task was cancelled while execute was blocking, the body is never read and ""
            // is returned. The finally block still shuts the client down.
            if (isCancelled()) {
                response = "";
                return response;
            }
            BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
            response = basicResponseHandler.handleResponse(httpResponse);
        } catch (SocketException ste) {
            ste.printStackTrace();
            exception_identifier = 0;
        } catch (ConnectTimeoutException cte) {
            cte.printStackTrace();
            exception_identifier = 1;
        } catch (Exception e) {
            e.printStackTrace();
            exception_identifier = 2;
        } finally {
            if (sslHttpClient != null) {
                sslHttpClient.getConnectionManager().shutdown();
            }
        }

        Log.e("response", response);
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // On failure only the alert appears, and the delegate gets no result.
        if (exception_identifier == 0 || exception_identifier == 1 || exception_identifier == 2) {
            displayDialog(exception_identifier);
        } else {
            String uploadStatus = parseResult();
            Log.e("tempppp", uploadStatus);
            delegate.onImageUploadComplete(uploadStatus);
        }

    }

    @Override
    protected void onCancelled() {
        // Apart from the super call it does nothing, so a cancelled upload produces no alert and
        // no delegate callback.
        super.onCancelled();
    }

    /**
     * Reads the response field. The result is "false" only when the return text contains
     * "FileName=  Not" (with two spaces, case-sensitive) or equals "error" ignoring case. Anything
     * else gives "true", including a reply with no return element or one that fails to parse,
     * since result then stays "".
     */
    private String parseResult() {
        String result = "";
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            InputStream input = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(input, null);

            int eventType = parser.getEventType();
            String tempText = null;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tag = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        tempText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:

                        if (tag.equalsIgnoreCase("return")) {
                            // A null text is turned into "" so that the checks below can call
                            // contains and equalsIgnoreCase safely.
                            result = tempText == null ? "" : tempText;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result.contains("FileName=  Not") || result.equalsIgnoreCase("error")) {
            return "false";
        } else {
            return "true";
        }
    }

    /**
     * Unlike the scheduling task, this dialog method has no progress dialog to dismiss. Every code
     * shows the same message, and OK simply closes the alert.
     */
    public void displayDialog(int id) {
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

        try {
            // Any exception from show is logged and not rethrown.
            adt.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
