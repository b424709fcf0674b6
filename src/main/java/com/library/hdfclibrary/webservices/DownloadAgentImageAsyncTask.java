/*
 * Downloads one image over HTTPS in the background and decodes it into the Bitmap that the task
 * returns. doInBackground passes the constructor's url to downloadImage, which opens the stream
 * through getHttpConnection and decodes it at full size. Any failure yields a null Bitmap, and the
 * params given to execute are ignored.
 */
package com.library.hdfclibrary.webservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadAgentImageAsyncTask extends
AsyncTask<String, String, Bitmap> {

	String url;

	public DownloadAgentImageAsyncTask(String url) {
		this.url = url;
	}

	
	private Bitmap downloadImage(String AgentImageUrl) {
		Bitmap bm = null;
		InputStream is = null;
		try {
			is = getHttpConnection(AgentImageUrl);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// A sample size of 1 decodes at full resolution.
			o2.inSampleSize = 1;
			// decodeStream returns null for a null stream or undecodable data, so a failed request
			// gives a null result.
			bm = BitmapFactory.decodeStream(is, null, o2);
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bm;
	}

	private InputStream getHttpConnection(String urlString) throws IOException {
		InputStream stream = null;
		URL url = new URL(urlString);
		URLConnection connection = url.openConnection();
		try {
			// The cast fails for a non-HTTPS URL; the catch below handles the ClassCastException
			// and null is returned.
			HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
			httpsConnection.setRequestMethod("GET");

			httpsConnection.connect();
			// Only 200 and 304 yield a stream. For any other code the error stream is closed and
			// null is returned.
			if (httpsConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					|| httpsConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
				stream = httpsConnection.getInputStream();
			} else {
				InputStream errorStream = httpsConnection.getErrorStream();
				httpsConnection.disconnect();
				if (errorStream != null)
					errorStream.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();

		}

		return stream;
	}

	@Override
	protected Bitmap doInBackground(String... params) {

		return downloadImage(url);

	}

	@Override
	protected void onPostExecute(Bitmap result) {

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

}
