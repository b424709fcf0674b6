package com.library.socket;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.common.ParseSocketMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The customer's line to the socket server at CommonValues.socketURL. The connection registers
 * the customer by user name and stays open; the server writes one message per line ("type:hold#
 * callId:42", "type:pickedUp", ...), and each is handed to ParseSocketMessage on the main thread.
 * A dropped line is opened again after a pause.
 */
public class SocketHandler {

	private static final int RECONNECT_DELAY = 5000;

	// one line per customer: a newer handler closes the older one
	private static SocketHandler current;

	private volatile boolean running;
	private volatile HttpURLConnection connection;
	private Thread reader;

	public SocketHandler() {
	}

	public void getConnect() {
		synchronized (SocketHandler.class) {
			if (current != null) {
				// closing the old line waits for its reader, blocked in readLine: close it off the caller's thread;
				// it stops at once, so it doesn't open its line again
				final SocketHandler old = current;
				old.running = false;
				Thread closer = new Thread(new Runnable() {
					@Override
					public void run() {
						old.disconnect();
					}
				}, "socket-handler-close");
				closer.setDaemon(true);
				closer.start();
			}
			current = this;
		}
		running = true;
		reader = new Thread(new Runnable() {
			@Override
			public void run() {
				listen();
			}
		}, "socket-handler");
		reader.setDaemon(true);
		reader.start();
	}

	public void disconnect() {
		running = false;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
		if (reader != null) {
			reader.interrupt();
		}
	}

	public boolean isConnected() {
		return running && connection != null;
	}

	private void listen() {
		while (running) {
			try {
				URL url = new URL(CommonValues.socketURL + "/socket?user="
						+ URLEncoder.encode(CommonValues.userName, "UTF-8"));
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setConnectTimeout(12000);
				c.setReadTimeout(0);
				connection = c;
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
				Log.e("socket", "connected to " + CommonValues.socketURL);
				String line;
				while (running && (line = in.readLine()) != null) {
					if (line.length() > 0) {
						deliver(line);
					}
				}
				in.close();
			} catch (IOException e) {
				Log.e("socket", "connection lost: " + e.getMessage());
			} finally {
				HttpURLConnection dropped = connection;
				if (dropped != null) {
					dropped.disconnect();
				}
				connection = null;
			}
			if (!running) {
				break;
			}
			try {
				Thread.sleep(RECONNECT_DELAY);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void deliver(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// the parser answers through CommonValues.context, set once the host passes its context
				if (CommonValues.context == null) {
					Log.e("socket", "no context yet, message dropped: " + message);
					return;
				}
				new ParseSocketMessage(message).parseMessage();
			}
		});
	}
}
