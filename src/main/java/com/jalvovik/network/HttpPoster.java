package com.jalvovik.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Posts form fields to the locator's servers and returns the reply body.
 * <p>
 * The servers' address is a setting: {@link #setBaseUrl(String)}, or else the system property
 * "locator.baseUrl". The screens build their URLs on it, and a URL given as a path ("/...") is
 * taken relative to it.
 */
public class HttpPoster {
	public static final String BASE_URL_PROPERTY = "locator.baseUrl";
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;
	private static String baseUrl;

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String getBaseUrl() {
		String url = baseUrl != null ? baseUrl : System.getProperty(BASE_URL_PROPERTY, "");
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	static URL toUrl(String url) throws IOException {
		return new URL(url.startsWith("/") ? getBaseUrl() + url : url);
	}

	public String post(URL url, Context context, List<NameValuePair> pairs) throws IOException {
		return postRequest(url, pairs);
	}

	public String postToUrl(URL url, Context context, List<NameValuePair> pairs) throws IOException {
		return postRequest(url, pairs);
	}

	public String post(String url, List<NameValuePair> pairs) throws IOException {
		return postRequest(toUrl(url), pairs);
	}

	public static String postRequest(String url, List<NameValuePair> pairs) throws IOException {
		return postRequest(toUrl(url), pairs);
	}

	private static String postRequest(URL url, List<NameValuePair> pairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : pairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
		}
		byte[] body = form.toString().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			if (status >= 400) {
				throw new IOException("HTTP " + status + ": " + reply.toString("UTF-8"));
			}
			return reply.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		return isOnline(context);
	}
}
