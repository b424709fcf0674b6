/*
 * Fetches the list of available services from the SOAP service and passes the decrypted names to a
 * ServiceListInterface delegate. A blocking progress dialog is shown in onPreExecute while
 * doInBackground posts the request, and doInBackground records a failure code if the post fails.
 * onPostExecute either shows an alert for the failure or parses the reply. A non-empty list goes
 * to the delegate and is cached in CommonValues.categoryList, while an empty one only triggers a
 * toast.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.ServiceListInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;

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

public class ServiceListAsyncTask extends
		AsyncTask<String, String, String> {

	/**
	 * exception_identifier starts at -1, meaning no failure, because onPostExecute treats only 0,
	 * 1 and 2 as failures.
	 */
	public ServiceListAsyncTask(ServiceListInterface delegate, Context context) {

		this.delegate = delegate;
		this.context = context;

		request = "";
		response = "";
		exception_identifier = -1;

	}

	ServiceListInterface delegate = null;

	String request, response;
	Context context;
	/**
	 * The progress dialog can't be cancelled by the user. It is dismissed either in displayDialog
	 * or at the end of onPostExecute.
	 */
	ProgressDialog serviceDialog;
	ArrayList<String> serviceList;
	int exception_identifier;

	AlertDialog adt;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		serviceDialog = new ProgressDialog(context);
		serviceDialog
				.setMessage("Retrieving service list, please wait...");
		serviceDialog.setCancelable(false);
		serviceDialog.setCanceledOnTouchOutside(false);
		serviceDialog.show();

		adt = new AlertDialog.Builder(context).create();

		// The request body carries only the encrypted string "true" as its status.
		request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<web:serviceList>"
				+ "<status>"
				+ CommonValues.ed.encrypt("true")
				+ "</status>" + "</web:serviceList>" + "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		Log.e("service request", request);
	}

	/**
	 * The progress dialog is dismissed first so the alert isn't left under it. All three codes set
	 * the same message, and OK only dismisses the alert, leaving the activity open.
	 */
	public void displayDialog(int exception_identifier) {
		if (serviceDialog.isShowing()) {
			serviceDialog.dismiss();
		}
		adt.setTitle("HDFC Bank");

		adt.setCanceledOnTouchOutside(false);
		switch (exception_identifier) {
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
		adt.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adt.dismiss();
					}
				});

		try {
			adt.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = null;
		try {

			HttpPost httpPost = new HttpPost(CommonValues.WSDL);
			StringEntity stringEntity = new StringEntity(request, "UTF-8");
			stringEntity.setContentType("text/xml");
			httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httpPost.setEntity(stringEntity);

			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					12 * 1000);

			HttpConnectionParams.setSoTimeout(httpParameters, 12 * 1000);
			httpClient = new SSLHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
			response = basicResponseHandler.handleResponse(httpResponse);
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			// SocketTimeoutException maps to 0, ConnectTimeoutException to 1 and anything else to
			// 2. Code 2 includes BasicResponseHandler rejecting a status code of 300 or above.
			exception_identifier = 0;
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
			exception_identifier = 1;
		} catch (Exception e) {
			e.printStackTrace();
			exception_identifier = 2;
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		Log.e("service list response", response);
		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// On the success path, a non-empty list goes to the delegate and is then cached in
		// CommonValues.categoryList. An empty list, whether from no service elements or an early
		// parse error, only shows a toast.
		if (exception_identifier == 0 || exception_identifier == 1
				|| exception_identifier == 2) {
			displayDialog(exception_identifier);
		} else {
			serviceList = new ArrayList<String>();

			serviceList = parseServiceListResponse(result);

			if (serviceList.size() > 0) {

				delegate.onServiceListRetrievalCompleted(serviceList);
				CommonValues.categoryList = serviceList;
			} else {
				Toast.makeText(context,
						"Service list could not be retrieved",
						Toast.LENGTH_SHORT).show();
			}
		}



		// This dismiss runs on every path, including after displayDialog has already dismissed the
		// dialog.
		serviceDialog.dismiss();

	}

	/**
	 * The method keeps the most recent text and, at each closing service tag, appends its
	 * decrypted form. For example, <service>A</service><service>B</service> gives [decrypt(A),
	 * decrypt(B)].
	 */
	private ArrayList<String> parseServiceListResponse(String response) {
		int eventType;
		ArrayList<String> serviceList = new ArrayList<String>();
		String applicationName = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream iss = new ByteArrayInputStream(
					response.getBytes(Charset.forName("UTF-8")));
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(iss, null);

			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					break;
				case XmlPullParser.TEXT:
					// Every text event, whitespace included, overwrites applicationName, so at a
					// closing service tag it holds the text just inside that element. A service
					// element with no text reuses whatever text came last.
					applicationName = parser.getText();
					Log.e("encrypted text", applicationName + "...");
					Log.e("decrypted text",
							CommonValues.ed.decrypt(applicationName) + "...");

					break;
				case XmlPullParser.END_TAG:
					// On END_TAG, name is the closing element's name. Because namespaces are off,
					// only an unprefixed "service" matches.
					if (name.equalsIgnoreCase("service")) {
						serviceList.add(CommonValues.ed
								.decrypt(applicationName));
					}
					break;
				}
				eventType = parser.next();

			}
		}

		catch (Exception e) {
			// An error stops the parse, and the names collected up to that point are still
			// returned.
			e.printStackTrace();
		}
		return serviceList;
	}
}
