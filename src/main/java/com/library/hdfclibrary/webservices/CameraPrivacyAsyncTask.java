/*
 * Tells the server that the customer switched the video between privacy and conference mode, and
 * shows a progress dialog while the SOAP post runs. onPreExecute picks the dialog text from type,
 * builds the videoPrivacyNotification envelope with the shared user name and call id, and shows
 * the dialog. doInBackground posts the envelope over the SSL client, and onPostExecute only
 * dismisses the dialog. Failures are printed but not shown to the user, and the reply is not
 * inspected.
 */
package com.library.hdfclibrary.webservices;

import android.app.ProgressDialog;
import android.content.Context;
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

public class CameraPrivacyAsyncTask extends AsyncTask<String, String, String> {

    Context context;
    String type;
    int exception_identifier;
    /**
     * Both are filled in onPreExecute and read on the background thread; response stays empty if
     * the post fails.
     */
    String request, response;

    /**
     * Created and shown in onPreExecute and dismissed in onPostExecute, so context must be able to
     * host a dialog.
     */
    ProgressDialog privacyDialog;

    public CameraPrivacyAsyncTask(Context activity, String type) {
        context = activity;
        this.type = type;
        request="";
        response="";
        exception_identifier = -1;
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
            // Connect and read timeouts are both 12 seconds.
            HttpConnectionParams.setSoTimeout(httpParams, 12000);

            client = new SSLHttpClient(httpParams);
            HttpResponse httpResponse = client.execute(post);
            // Any failure, including a status of 300 or above rejected by BasicResponseHandler, is
            // only printed. The separate catch branches all handle it the same way.
            response = new BasicResponseHandler().handleResponse(httpResponse);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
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
        // The dialog is cancellable, so the user may already have closed it; dismissing a dialog
        // that is not showing has no effect.
        privacyDialog.dismiss();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        privacyDialog = new ProgressDialog(context);
        // Only "true", ignoring case, selects the privacy message, and every other value gets the
        // conference message. A null type throws here.
        if(type.equalsIgnoreCase("true"))
            privacyDialog.setMessage("Switching to privacy mode, please wait...");
        else
            privacyDialog.setMessage("Switching to conference mode, please wait...");
        String s0 = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">";

        String s1 = "<soapenv:Header/>";

        String s2 = "<soapenv:Body>" +
                "<web:videoPrivacyNotification>" +
                "<userName>"+CommonValues.userName+"</userName>" +
                "<status>" + type + "</status>" +
                "<callId>" + CommonValues.callId + "</callId>" +
                "</web:videoPrivacyNotification>" +
                "</soapenv:Body>" +
                "</soapenv:Envelope>";

        // Joins the envelope start, the empty header and the body, in that order.
        request= s0.concat(s1).concat(s2);
        Log.e("privacy request", request);
        // The back key may cancel the dialog, but a touch outside it does not close it.
        privacyDialog.setCancelable(true);
        privacyDialog.setCanceledOnTouchOutside(false);
        privacyDialog.show();
        response = "";
    }

}
