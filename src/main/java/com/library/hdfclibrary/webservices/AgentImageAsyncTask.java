/*
 * Fetches the agent's image path with a SOAP getEmployeeImageByLoginId call and publishes it
 * through shared static fields. onPreExecute, on the UI thread, creates the error dialog and
 * builds the request from CommonValues.agentId and CommonValues.userName. doInBackground posts the
 * request to CommonValues.WSDL through SSLHttpClient. onPostExecute either shows the dialog, or
 * parses the reply into CommonValues.agentName and CommonValues.agentImagePath and then passes
 * "done" to delegate. delegate must be set before execute, because the success path calls it
 * without a null check.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.AgentImageInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
import org.apache.http.params.HttpParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AgentImageAsyncTask extends AsyncTask<String, String, String> {

	Context context;
	/**
	 * -1 means success. doInBackground sets 0 for SocketException, 1 for ConnectTimeoutException
	 * and 2 for any other exception, and onPostExecute branches on that value.
	 */
	int exception_identifier;
	String request, response;
	public AgentImageInterface delegate = null;
	AlertDialog adt;

	public AgentImageAsyncTask(Context context) {
		this.context = context;
		request = "";
		response = "";
		exception_identifier = -1;
	}

	// Escapes XML special characters in values placed into the SOAP body
	private static String escapeXml(Object value) {
		// htmlEncode escapes &, <, >, double quotes and apostrophes, so an id like a&b becomes
		// a&amp;b. A null value becomes the text null.
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	// Returns the text of the last imagePath element, or the raw response if none is found
	private String getParseAgentImageResult(String response)
	{
		String imagePath = "";
		imagePath = response;
		// text holds the most recent text event, so at an end tag it is that element's content. An
		// empty element such as <imagePath/> picks up whatever text came before it instead.
		String text = null;

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			InputStream in_s = new ByteArrayInputStream(response.getBytes(Charset.forName("UTF-8")));
			// With namespace processing off, getName returns prefixed names such as ns:imagePath,
			// which do not match the comparisons below.
			xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xpp.setInput(in_s, null);
			int eventType = xpp.getEventType();
			String name = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				name = xpp.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						break;
					case XmlPullParser.TEXT:
						text = xpp.getText();
						break;
					case XmlPullParser.END_TAG:
						if (name.equalsIgnoreCase("empName")) {
							CommonValues.agentName = text;
						}
						// For <empName>A1</empName><imagePath>/p.jpg</imagePath> this sets
						// agentName to A1 and returns /p.jpg. When an element repeats, the last
						// one wins.
						if (name.equalsIgnoreCase("imagePath")) {
							imagePath = text;
						}
						break;
					default:
						break;
				}
				eventType = xpp.next();
			}
		}catch (Exception e) {
			// A parse error keeps whatever was captured so far, so imagePath holds the last match
			// or the raw response.
			e.printStackTrace();
		}
		return imagePath;
	}

	public void displayDialog(int val) {
		adt.setTitle("Acme Finance");
		adt.setCanceledOnTouchOutside(false);
		// Codes 0, 1 and 2 show the same message; any other value leaves the message unset.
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
		// show can throw if the context can no longer host a window, such as a finished activity,
		// and here that failure is only logged.
		try {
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
			// Each run builds its own client, and the finally block shuts down its connection
			// manager to release the connection.
			httpclient = new SSLHttpClient(httpParameters);
			HttpResponse httpResp = (HttpResponse) httpclient.execute(httpost);
			BasicResponseHandler basicHandler = new BasicResponseHandler();
			// BasicResponseHandler throws for status codes of 300 and above, so those end up in
			// the generic catch as code 2.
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
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// response starts as an empty string, so after a failure this logs and returns empty text,
		// not null.
		Log.e("response", response);
		return response;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if (exception_identifier == 0 || exception_identifier == 1
				|| exception_identifier == 2) {
			displayDialog(exception_identifier);
		} else {

			CommonValues.agentImagePath = getParseAgentImageResult(result);
			delegate.onAgentImagePathRetrieved("done");

		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created here on the UI thread because displayDialog, reached from onPostExecute, uses
		// adt without checking it.
		adt = new AlertDialog.Builder(context).create();
		request = "";
		StringBuilder request_builder;
		request_builder = new StringBuilder();
		request_builder
				.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">")
				.append("<soapenv:Header/>").append("<soapenv:Body>")
				.append("<web:getEmployeeImageByLoginId>")
						.append("<agentLoginId>").append(escapeXml(CommonValues.agentId))
						.append("</agentLoginId>")

						.append("<customerLoginId>")
						.append(escapeXml(CommonValues.userName)).append("</customerLoginId>")

				.append("</web:getEmployeeImageByLoginId>")
				.append("</soapenv:Body>").append("</soapenv:Envelope>");
		request = request_builder.toString();
		Log.e("image request", request);
	}

}
