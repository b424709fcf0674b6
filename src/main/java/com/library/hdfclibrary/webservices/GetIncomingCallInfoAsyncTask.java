/*
 * Sends a getIncomingCallInfo SOAP request and turns the reply into a list of call details for a
 * GetIncomingCallInfoInterface delegate. onPreExecute builds the encrypted request on the UI
 * thread, and doInBackground posts it and stores the reply or a failure code. onPostExecute then
 * either shows a failure dialog or parses the reply and hands the list to the delegate. The parse
 * runs twice over the same string and shares currentTag and initiated between the passes. It also
 * writes callId, startTime, endTime and downTimeReason into CommonValues as a side effect.
 */
package com.library.hdfclibrary.webservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;

import com.library.hdfclibrary.activities.LibraryMainActivity;
import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.interfaces.GetIncomingCallInfoInterface;
import com.library.hdfclibrary.ssl.SSLHttpClient;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.SocketException;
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

/**
 * Each execution moves its state through fields: request from onPreExecute to doInBackground, then
 * response and exception_identifier from doInBackground to onPostExecute.
 */
public class GetIncomingCallInfoAsyncTask extends
		AsyncTask<String, String, String> {

	/**
	 * exception_identifier starts at -1, meaning no failure, because onPostExecute treats only 1,
	 * 2 and 3 as failures. The context must be a LibraryMainActivity, since the failure dialog's
	 * OK button casts it to one.
	 */
	public GetIncomingCallInfoAsyncTask(Context context) {
		this.context = context;
		incomingCallId = CommonValues.callId;
		exception_identifier = -1;
	}

	/**
	 * The constructor leaves this null, so the caller must assign it before the task finishes,
	 * because onPostExecute calls it on the success path.
	 */
	public GetIncomingCallInfoInterface delegate = null;

	Context context;
	String wsdl, category, deviceIp, deviceId, deviceOS, deviceManu, deviceName,
			language, incomingCallId, reg_id, imei, staticIp, callMedium,
			service;

	String password, userName;
	String request, response;
	int startNumForIndex;
	/**
	 * Holds the name of the most recent start tag, and each text event is credited to it; it keeps
	 * its value from the first parse pass into the second.
	 */
	String currentTag = "";
	String value = "";
	AlertDialog adt;
	/**
	 * Stays -1 until a status text is read in the first pass, then becomes 2 for "Not Initiated"
	 * or 1 for any other status; this value picks the field layout in the second pass.
	 */
	int initiated = -1;
	int exception_identifier;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		wsdl = CommonValues.WSDL;

		// The dialog is created here on the UI thread so that displayDialog can fill it and show
		// it later.
		adt = new AlertDialog.Builder(context).create();

		// Each value passes through CommonValues.ed.encrypt before it is wrapped in its element;
		// only the tag names stay in plain text.
		String Segment = "<segment>"
				+ CommonValues.ed.encrypt(CommonValues.chatType) + "</segment>";
		String Service = "<service>"
				+ CommonValues.ed.encrypt(CommonValues.category) + "</service>";
		String Language = "<language>"
				+ CommonValues.ed.encrypt(CommonValues.language) + "</language>";
		String CustomerId = "<customerId>"
				+ CommonValues.ed.encrypt(CommonValues.userName)
				+ "</customerId>";
		String DeviceBrand = "<deviceBrand>"
				+ CommonValues.ed.encrypt(Build.MANUFACTURER) + "</deviceBrand>";
		String DeviceOs = "<deviceOs>" + CommonValues.ed.encrypt("android")
				+ "</deviceOs>";
		String DeviceName = "<deviceName>" + CommonValues.ed.encrypt(Build.MODEL)
				+ "</deviceName>";
		String ImeiNo = "<imeiNo>" + CommonValues.ed.encrypt(getImei())
				+ "</imeiNo>";
		String DeviceIp = "<deviceIp>" + CommonValues.ed.encrypt(getDeviceIp())
				+ "</deviceIp>";
		String DeviceId = "<deviceId>" + CommonValues.ed.encrypt(Build.ID)
				+ "</deviceId>";
		String StaticIp = "<staticIp>" + CommonValues.ed.encrypt("123")
				+ "</staticIp>";
		String CallMedium = "<CallMedium>" + CommonValues.ed.encrypt("mobile")
				+ "</CallMedium>";
		String IncommingCallId = "<incommingCallId>"
				+ CommonValues.ed.encrypt(CommonValues.callId)
				+ "</incommingCallId>";

		// The elements are joined in this fixed order. doInBackground only sends the stored string
		// and never rebuilds it.
		request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<web:getIncomingCallInfo>"
				+ Segment

				+ Service
				+ Language
				+ CustomerId
				+ DeviceBrand
				+ DeviceOs
				+ DeviceName
				+ ImeiNo
				+ DeviceIp
				+ DeviceId
				+ StaticIp
				+ CallMedium + IncommingCallId

				+ "</web:getIncomingCallInfo>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		// Resetting response means a failed request leaves "" rather than an old value, so Log.e
		// and the parser get an empty string instead of null.
		response = "";
		Log.e("getincoming request", request);

	}
	
	/**
	 * All three codes set the same message, and any other code leaves the message unset. Tapping
	 * OK dismisses the alert and finishes the host activity, so every failure closes that screen.
	 */
	private void displayDialog(int exception_identifier) {

		adt.setTitle("HDFC Bank");

		adt.setCanceledOnTouchOutside(false);
		switch (exception_identifier) {
		case 1:
			adt.setMessage("We are unable to connect now,  please  try after some time");
			break;
		case 2:

			adt.setMessage("We are unable to connect now,  please  try after some time");

			break;
		case 3:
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
						((LibraryMainActivity) context).finish();

					}
				});

		// If show fails, for example because the activity window is already gone, the exception is
		// only printed.
		try {
			adt.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);

		// Only the codes set in doInBackground reach the dialog. On every other path the reply is
		// parsed and the list goes to the delegate, even when the list is empty.
		if(exception_identifier==1||exception_identifier==2||exception_identifier==3) {
			displayDialog(exception_identifier);
		}
		else {
			ArrayList<String> list = null;
			list = getCallDetails(s);
			delegate.getIncomingCallInfo(list);
		}

	}

	/**
	 * TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission; its result is encrypted
	 * into imeiNo.
	 */
	private String getImei() {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();

	}

	/**
	 * getIpAddress returns the Wi-Fi IPv4 address as an int, and formatIpAddress turns it into
	 * dotted form.
	 */
	private String getDeviceIp() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
	}

	@Override
	protected String doInBackground(String... arg0) {


		HttpClient httpClient = null;
		try {

			HttpPost httpPost = new HttpPost(CommonValues.WSDL);
			StringEntity stringEntity = new StringEntity(request, "UTF-8");
			stringEntity.setContentType("text/xml");
			httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
			httpPost.setEntity(stringEntity);


			HttpParams httpParameters = new BasicHttpParams();

			// 12 * 1000 ms sets a 12-second limit for opening the connection; setSoTimeout applies
			// the same 12 seconds to waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					12 * 1000);

			HttpConnectionParams.setSoTimeout(httpParameters, 12 * 1000);
			httpClient = new SSLHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient
					.execute(httpPost);
			BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
			// BasicResponseHandler returns the body as a string. It throws for status codes of 300
			// and above, and that exception falls into the generic catch as code 3.
			response = basicResponseHandler.handleResponse(httpResponse);

		} catch (SocketException se) {
			// SocketException maps to 1, ConnectTimeoutException to 2 and anything else to 3. In
			// each case response stays "".
			se.printStackTrace();
			exception_identifier=1;
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
			exception_identifier=2;
		}
		catch (Exception e) {
			e.printStackTrace();
			exception_identifier=3;
		} finally {
			if (httpClient != null) {
				// The connection manager is shut down on success and on failure alike, which
				// releases its connections.
				httpClient.getConnectionManager().shutdown();
			}
		}

		Log.e("response", response);
		return response;

	}

	// The response is parsed twice: the first pass reads the status to decide
	// which field layout applies, the second pass collects the fields.
	private ArrayList<String> getCallDetails(String s) {
		// Entries go in with add(i, ...), which shifts later entries right and needs at least i
		// entries already present. Any exception, whether from the parser, decryption or indexing,
		// ends only that pass, and the list built so far is still returned.
		ArrayList<String> callDetails = new ArrayList<String>();
		int eventType;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream iss = new ByteArrayInputStream(
					s.getBytes(Charset.forName("UTF-8")));
			// With namespace processing off, getName returns prefixed names such as
			// "soapenv:Body", while the unprefixed child tags match the plain names checked below.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(iss, null);
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					currentTag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					if ("status".equalsIgnoreCase(currentTag)) {
						if (CommonValues.ed.decrypt(parser.getText())
								.equalsIgnoreCase("Not Initiated")) {
							initiated = 2;
						} else {
							initiated = 1;
						}
					}
					// This runs on every text event, whitespace included, and pushes the current
					// initiated value to the front. For example, two texts before status, then
					// status "Not Initiated", then one more text gives ["2","2","-1","-1"]. Index
					// 0 ends up holding the final value, and the extra entries give room for the
					// later add(i) calls.
					callDetails.add(0, String.valueOf(initiated));
					break;
				}
				eventType = parser.next();

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			InputStream iss = new ByteArrayInputStream(s.getBytes(Charset
					.forName("UTF-8")));
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(iss, null);

			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:

					currentTag = parser.getName();
					break;
				case XmlPullParser.TEXT:
					// This is layout 1, which fills slots 1 to 10. Because each add shifts the
					// entries after it, the final positions depend on the order in which these
					// tags appear in the reply.
					if (initiated == 1) {
						if ("agentId".equalsIgnoreCase(currentTag)) {
							callDetails.add(1, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("callId".equalsIgnoreCase(currentTag)) {
							callDetails.add(2, CommonValues.ed
									.decrypt(parser.getText()));
							// The decrypted callId also replaces CommonValues.callId, which later
							// requests such as MissedCallAsyncTask send back.
							CommonValues.callId = CommonValues.ed
									.decrypt(parser.getText());
						}

						if ("category".equalsIgnoreCase(currentTag)) {
							callDetails.add(3, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("customerId".equalsIgnoreCase(currentTag)) {
							callDetails.add(4, CommonValues.ed
									.decrypt(parser.getText()));

						}

						if ("language".equalsIgnoreCase(currentTag)) {
							callDetails.add(5, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("service".equalsIgnoreCase(currentTag)) {
							callDetails.add(6, CommonValues.ed
									.decrypt(parser.getText()));
						}

						// "serverIsOnDownTime" is stored as it is in slot 7. Any other status is
						// split on a literal "||", so "A||B" puts "A" in slot 7 and "B" in slot 8.
						// A status with no "||" gives a one-element array, and split[1] then
						// throws and ends the pass.
						if ("status".equalsIgnoreCase(currentTag)) {

							if (CommonValues.ed
									.decrypt(parser.getText())
									.equalsIgnoreCase("serverIsOnDownTime")) {
								callDetails.add(7, "serverIsOnDownTime");

							} else {
								String[] split = CommonValues.ed.decrypt(
										parser.getText()).split("\\|\\|");
								callDetails.add(7, split[0]);
								callDetails.add(8, split[1]);
							}
						}
						// startTime, endTime and reason go only to CommonValues and are never
						// added to the list.
						if ("startTime".equalsIgnoreCase(currentTag)) {
							CommonValues.startTime = CommonValues.ed
									.decrypt(parser.getText());
						}
						if ("endTime".equalsIgnoreCase(currentTag)) {
							CommonValues.endTime = CommonValues.ed
									.decrypt(parser.getText());
						}
						if ("reason".equalsIgnoreCase(currentTag)) {
							CommonValues.downTimeReason = CommonValues.ed
									.decrypt(parser.getText());
						}
						if ("url".equalsIgnoreCase(currentTag)) {
							String decrypt = CommonValues.ed.decrypt(parser
									.getText());
							Log.e("full portal", parser.getText());
							String portal = decrypt.substring(
									decrypt.indexOf("http"),
									decrypt.indexOf("/flex"));
							String key = decrypt.substring(decrypt
									.indexOf("key=") + 4);
							callDetails.add(9, portal);
							callDetails.add(10, key);
						}
					}
					// This is layout 2, which fills slots 1 to 6 and stores the decrypted status
					// whole in slot 6. Url, time and reason tags are ignored here.
					if (initiated == 2) {
						if ("callId".equalsIgnoreCase(currentTag)) {
							callDetails.add(1, CommonValues.ed
									.decrypt(parser.getText()));
							CommonValues.callId = CommonValues.ed
									.decrypt(parser.getText());

							Log.e("Call id got", CommonValues.callId);
						}

						if ("category".equalsIgnoreCase(currentTag)) {
							callDetails.add(2, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("customerId".equalsIgnoreCase(currentTag)) {
							callDetails.add(3, CommonValues.ed
									.decrypt(parser.getText()));

						}

						if ("language".equalsIgnoreCase(currentTag)) {
							callDetails.add(4, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("service".equalsIgnoreCase(currentTag)) {
							callDetails.add(5, CommonValues.ed
									.decrypt(parser.getText()));
						}

						if ("status".equalsIgnoreCase(currentTag)) {
							callDetails.add(6, CommonValues.ed
									.decrypt(parser.getText()));
						}
					}

					break;

				}
				eventType = parser.next();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		return callDetails;
	}
}
