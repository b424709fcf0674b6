/*
 * Asks the server to switch the session to the chat type given at construction, through a SOAP
 * audioOrVideoInfo call. onPreExecute shows a non-cancelable progress dialog, creates the error
 * dialog and builds the request from chatType and CommonValues.userName. doInBackground posts the
 * request to CommonValues.WSDL through SSLHttpClient. onPostExecute closes the progress dialog,
 * then either shows the error dialog or, when a delegate is set, hands it the raw, unparsed
 * response.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.AudioOrVideoInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import android.util.Log;

import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AudioOrVideoServiceAsyncTask extends
		AsyncTask<String, String, String> {

	String request, response, chatType;
	public AudioOrVideoInterface delegate = null;
	AlertDialog adt;
	Context context;
	/**
	 * -1 means success; 0, 1 and 2 mark a SocketException, a ConnectTimeoutException or any other
	 * exception in doInBackground.
	 */
	int exception_identifier;
	ProgressDialog audioVideoDialog;

	public AudioOrVideoServiceAsyncTask(Context context, String chat_type) {
		this.context = context;
		chatType = chat_type;
		request = "";
		response = "";
		exception_identifier = -1;
	}

	// Escapes XML special characters in values placed into the SOAP body
	private static String escapeXml(Object value) {
		// String.valueOf turns a null userName into the text null before htmlEncode escapes it.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	public void displayDialog(int val) {

		// Guarded because onPostExecute dismisses the progress dialog before calling here.
		if (audioVideoDialog.isShowing())
			audioVideoDialog.dismiss();

		adt.setTitle("Acme Finance");
		adt.setCanceledOnTouchOutside(false);
		switch (val) {
		case 0:
			adt.setMessage("We are unable to connect now,  please  try after some time");
			break;

		case 1:
			adt.setMessage("We are unable to connect now,  please  try after some time");
			break;

		case 2:
			adt.setMessage("We are unable to connect now,  please  try after some time");
			break;

		default:
			break;
		}
		adt.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adt.dismiss();
					}
				});
		try {
			// show can throw if the context can no longer host a window, and here that failure is
			// only logged.
			adt.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
		HttpClient httpclient = null;
		try {
			HttpPost httpost = new HttpPost(CommonValues.WSDL);
			StringEntity se = new StringEntity(request, "UTF-8");
			se.setContentType("text/xml");
			httpost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httpost.setEntity(se);
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established
			int timeoutConnection = 12000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 12000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpclient = new SSLHttpClient(httpParameters);
			HttpResponse httpResp = (HttpResponse) httpclient.execute(httpost);
			BasicResponseHandler basicHandler = new BasicResponseHandler();
			// Status codes of 300 and above make BasicResponseHandler throw, so they are reported
			// as code 2.
			response = basicHandler.handleResponse(httpResp);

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
			// Shutting down this run's own connection manager releases the single connection it
			// held.
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// After a failure response is still the empty string set in onPreExecute, so the log and
		// the result are empty, not null.
		Log.e("response", response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Dismissed before branching, so the progress dialog is gone when either the error dialog
		// or the delegate runs.
		audioVideoDialog.dismiss();

		if (exception_identifier == 0 || exception_identifier == 1
				|| exception_identifier == 2) {
			displayDialog(exception_identifier);
		} else if (delegate != null) {
			delegate.onAudioOrVideoSwitched(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		audioVideoDialog = new ProgressDialog(context);
		// chatType appears here as is but is escaped in the request body: a&b reads Switching to
		// a&b mode but is sent as a&amp;b.
		audioVideoDialog.setMessage("Switching to " + chatType + " mode, please wait...");
		audioVideoDialog.setCancelable(false);
		audioVideoDialog.setCanceledOnTouchOutside(false);
		audioVideoDialog.show();
		adt = new AlertDialog.Builder(context).create();
		request = "";
		StringBuilder request_builder;
		request_builder = new StringBuilder();
		request_builder
				.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">")
				.append("<soapenv:Header/>").append("<soapenv:Body>")
				.append("<web:audioOrVideoInfo>")

				.append("<audioVideoInfo>").append(escapeXml(chatType))
				.append("</audioVideoInfo>")

				.append("<userName>").append(escapeXml(CommonValues.userName))
				.append("</userName>")

				.append("<password>").append("PASSWORD_PLACEHOLDER")
				.append("</password>")

				.append("</web:audioOrVideoInfo>").append("</soapenv:Body>")
				.append("</soapenv:Envelope>");
		request = request_builder.toString();
		response = "";

	}
}
