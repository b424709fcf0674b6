package com.library.hdfclibrary.webservices;

import android.os.AsyncTask;
import android.text.TextUtils;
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

/**
 * Answers the server's presence check (loginInfo) for the customer: "yes" when free to take a
 * call, "Busy" otherwise. The reply is not used, and failures are only logged.
 */
public class CheckLoginInfoAsyncTask extends AsyncTask<String, String, String> {

	String status;
	String request, response;

	public CheckLoginInfoAsyncTask(String status) {
		this.status = status;
		request = "";
		response = "";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservice.viccms.rank.com/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<web:loginInfo>"
				+ "<userName>" + TextUtils.htmlEncode(CommonValues.userName) + "</userName>"
				+ "<status>" + TextUtils.htmlEncode(status) + "</status>"
				+ "<callId>" + TextUtils.htmlEncode(CommonValues.callId) + "</callId>"
				+ "</web:loginInfo>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
		Log.e("login info request", request);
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
			HttpConnectionParams.setConnectionTimeout(httpParameters, 12 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 12 * 1000);
			httpClient = new SSLHttpClient(httpParameters);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			response = new BasicResponseHandler().handleResponse(httpResponse);
		} catch (SocketException se) {
			se.printStackTrace();
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.e("login info response", response);
		return response;
	}
}
