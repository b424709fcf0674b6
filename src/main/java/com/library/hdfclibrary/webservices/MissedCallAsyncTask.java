/*
 * Reports a call status to the SOAP service as a missedCall message and logs the reply. The user
 * name and call id come from CommonValues, and the status comes from the first execute argument;
 * all three are inserted without passing through CommonValues.ed. Failures are only printed, and
 * onPostExecute does nothing with the result.
 */
package com.library.hdfclibrary.webservices;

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
import org.apache.http.params.HttpParams;

public class MissedCallAsyncTask extends AsyncTask<String, String, String> {

		String request;
		String response;
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Resetting response to "" means a failed request logs and returns an empty string
			// rather than null.
			response = "";

		}

		/**
		 * The task must be executed with at least one argument, because params[0] is read here
		 * unconditionally.
		 */
		@Override
		protected String doInBackground(String... params) {

			// params[0] is the call status reported to the server
			request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">"
					+ "<soapenv:Header/>"
					+ "<soapenv:Body>"
					+ "<web:missedCall>"
					+ "<userName>"
					+ CommonValues.userName
					+ "</userName>"
					+ "<status>"
					+ params[0] + "</status>"
					+ "<callId>"
					+ CommonValues.callId
					+ "</callId>" + "</web:missedCall>" + "</soapenv:Body>"
					+ "</soapenv:Envelope>";

			Log.e("missed call request", request);

			HttpClient httpClient = null;
			try {

				HttpPost httpPost = new HttpPost(CommonValues.WSDL);
				StringEntity stringEntity = new StringEntity(request, "UTF-8");
				stringEntity.setContentType("text/xml");
				httpPost.setHeader("Content-Type", "text/xml;charset=UTF-8");
				httpPost.setEntity(stringEntity);

				HttpParams httpParameters = new BasicHttpParams();

				// Connecting and waiting for data are each limited to 12 * 1000 ms, which is 12
				// seconds.
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 12 * 1000);
				HttpConnectionParams.setSoTimeout(httpParameters, 12 * 1000);
				httpClient = new SSLHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				BasicResponseHandler basicResponseHandler = new BasicResponseHandler();
				response = basicResponseHandler.handleResponse(httpResponse);

			} catch (SocketException se) {
				// No error code is kept from any of the three catches, so a failed call looks the
				// same as an empty reply.
				se.printStackTrace();
			} catch (ConnectTimeoutException cte) {
				cte.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpClient != null) {
					// Shutting down the connection manager releases its connections on both
					// success and failure.
					httpClient.getConnectionManager().shutdown();
				}
			}
			Log.e("missed call response", response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

		}
}
