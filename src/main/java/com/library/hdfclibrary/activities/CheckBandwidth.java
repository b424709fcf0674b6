/*
 * Measures download speed on its own screen. onCreate builds the whole view tree in code and
 * starts a background thread running mWorker. mWorker streams the test file from the library's
 * base URL and posts progress through mHandler, whose SpeedHandler updates the image and text on
 * the UI thread. RetestClickListener replaces the thread to run the test again. The worker,
 * handler and listener share the speed thread, the views and mWorker, which also serves as the
 * token for cancelling pending handler work. onStop and onBackPressed(int) interrupt the thread,
 * which then returns after its next read.
 */
package com.library.hdfclibrary.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.hdfclibrary.common.CommonValues;
import com.library.hdfclibrary.common.ConnectionDetector;
import com.library.hdfclibrary.resources.ImageStore;
import com.library.hdfclibrary.resources.SecondImageStore;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class CheckBandwidth extends Activity {

	/**
	 * Message codes for the worker-to-handler path. SpeedHandler switches on the literal values 0,
	 * 2 and 3, so renumbering these needs the same change there.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;
	private final int MSG_RESET_STATUS = 3;

	/**
	 * Size the progress percentage is measured against: 5 × 1024 × 1024 = 5,242,880 bytes. A
	 * larger test file yields interim percentages above 100; the final message always carries 100.
	 */
	private static final int EXPECTED_SIZE_IN_BYTES = 1024 * 1024 * 5;
	/**
	 * Minimum milliseconds between two interim speed updates; each update reports the rate over
	 * only that stretch.
	 */
	private static final int UPDATE_THRESHOLD = 300;
	private static final double EDGE_THRESHOLD = 176.0;

	// constants used for file size calculations
	private static final double KILOBIT_TO_MEGABIT = 1.0d / 1024.0d;
	/**
	 * Both factors divide by 1024, so calculate turns bytes per second into units of 1024 bytes
	 * per second and then 1024² bytes per second.
	 */
	private static final double BYTE_TO_KILOBYTE = 1.0d / 1024.0d;

	private Button mBtnStart;
	private TextView mTxtNetwork, mTxtConnectionSpeed;

	/**
	 * Filled in by differentActionBars, which also returns the bar for onCreate to add first.
	 */
	LinearLayout linActionBar;
	LinearLayout.LayoutParams linActionBarParams;
	LinearLayout.LayoutParams linImgLogoLayoutParams;

	ImageView imgLogo;

	TextView errormessage;

	/**
	 * Root layout of the screen
	 */
	LinearLayout mainbody;

	/**
	 * Retest button.
	 */
	Button Done;
	/**
	 * Layout holding the bandwidth image and the image's layout parameters
	 * 
	 */
	RelativeLayout imageholder;
	/**
	 * Kept as a field because SpeedHandler reapplies these size and margin params each time it
	 * swaps the level image.
	 */
	RelativeLayout.LayoutParams imageparam;

	/**
	 * Textviews to show the network speed of the client
	 * 
	 */
	TextView mTxtSpeed;
	/**
	 * ImageView to show the bandwidth level
	 * 
	 */
	ImageView bandwidth;

	/**
	 * Double variable to hold the network speed of the client
	 * 
	 */
	double flagspeed;

	/**
	 * The pattern "##.##" keeps at most two decimals, so 123.456 formats as "123.46". SpeedHandler
	 * uses it both for the shown speed and for the value parsed into flagspeed.
	 */
	DecimalFormat mDecimalFormater;
	/**
	 * Checks for the connectivity status of the client
	 * 
	 */
	ConnectionDetector connectiondetector;
	/**
	 * Store of the bandwidth level images.
	 * 
	 */

	ImageStore hp;

	public CheckBandwidth() {
	}

	/**
	 * Function to initialize the click listener of the Retest button.
	 * 
	 */
	private void bindListeners() {
		try {
			Done.setOnClickListener(new RetestClickListener(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Overload of the back action taking a mode flag; the system back key reaches the inherited
	 * no-argument method, while DialogCloseListener calls this one with 0. A zero flag, or a
	 * completed test (CommonValues.checkBandWidthComplete == 1), goes straight back. Otherwise
	 * pending mWorker-tagged handler work is dropped, the thread is interrupted and the activity
	 * finished before the back action runs.
	 */
	public void onBackPressed(int inne) {
		if (inne == 0) {
			super.onBackPressed();
		} else if (CommonValues.checkBandWidthComplete == 1) {
			super.onBackPressed();
		} else {
			if (speed.isAlive()) {

				// Removing work tagged with mWorker cancels a delayed thread start posted by
				// RetestClickListener; progress messages carry a SpeedInfo object, not that token,
				// so they are not matched.
				mHandler.removeCallbacksAndMessages(mWorker);
				try {
					if (speed.isAlive())
						speed.suspend();
					if (speed.isAlive()) {
						// The worker checks its interrupt flag only after each read returns, so it
						// stops at the next chunk rather than at once.
						speed.interrupt();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("rrrrrrrrrrrrrrrrrrrrr");
				}

				finish();
			} else {

				// A thread that is not alive may have finished already or may be one created by a
				// retest that is still waiting for its delayed start; dropping the tagged
				// callbacks keeps that start from running.
				try {
					mHandler.removeCallbacksAndMessages(mWorker);
					speed.interrupt();
					mHandler.removeCallbacks(mWorker);
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			super.onBackPressed();
		}
	}

	/**
	 * Builds the screen top to bottom: action bar, a header strip tinted by customer type, the
	 * level image, the status text, a contact hint and the Retest button. The image, the two texts
	 * and the button share the remaining height by weights 5, 1.5, 1.5 and 1.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int displayHeight = displaymetrics.heightPixels;
		// The level image gets a third of the screen width and a third of its height; on a
		// 1080×1920 display that is 360×640 pixels.
		int displayWidth = displaymetrics.widthPixels / 3;
		int imageHeight = displayHeight / 3;
		hp = new ImageStore();
		// Make the screen come in portrait mode
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		connectiondetector = new ConnectionDetector(CheckBandwidth.this);
		// Without a connection only a dialog is shown; the code below still runs and starts the
		// worker.
		if (connectiondetector.isConnectingToInternet()) {

		} else {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					CheckBandwidth.this);
			// Setting Dialog Title
			alertDialog.setTitle("Error!!");
			// Setting Dialog Message
			alertDialog
					.setMessage("No Connection Available. Please make sure you are connected to the internet.");
			alertDialog.setPositiveButton("OK", new DialogCloseListener(this));
			// Showing Alert Message
			alertDialog.create().show();
		}

		mDecimalFormater = new DecimalFormat("##.##");
		// Started before any view exists. mHandler belongs to the UI thread, which is busy in
		// onCreate, so no progress message is handled until the views below are built.
		speed = new Thread(mWorker);
		speed.start();

		mainbody = new LinearLayout(CheckBandwidth.this);
		mainbody.setBackgroundColor(Color.WHITE);
		mainbody.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mainbodyparams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		linActionBar = differentActionBars();
		mainbody.addView(linActionBar);

		LinearLayout l1 = new LinearLayout(CheckBandwidth.this);

		// customerType is read without a null check. It must already be set;
		// setCustomerDetailsWithHashMap sets it and falls back to "default".
		if (CommonValues.customerType.equalsIgnoreCase("default")
				|| CommonValues.customerType.equalsIgnoreCase("default")) {
			l1.setBackgroundColor(Color.parseColor("#DDE3EF"));
		} else if (CommonValues.customerType.equalsIgnoreCase("classic")
				|| CommonValues.customerType.equalsIgnoreCase("_cla")) {
			l1.setBackgroundColor(Color.parseColor("#DDE3EF"));
		} else if (CommonValues.customerType.equalsIgnoreCase("preferred")
				|| CommonValues.customerType.equalsIgnoreCase("_pre")) {
			l1.setBackgroundColor(Color.parseColor("#FAF5C8"));
		} else if (CommonValues.customerType.equalsIgnoreCase("imperia")
				|| CommonValues.customerType.equalsIgnoreCase("_imp")) {
			l1.setBackgroundColor(Color.parseColor("#F8E6CC"));
		} else {
			l1.setBackgroundColor(Color.parseColor("#DDE3EF"));
		}

		l1.setPadding(pixToDp(10), pixToDp(5), pixToDp(10), pixToDp(5));
		LinearLayout.LayoutParams pl1 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		l1.setLayoutParams(pl1);

		TextView tv1 = new TextView(CheckBandwidth.this);
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		tv1.setPadding(pxToDp(5), pxToDp(8), 0, pxToDp(8));
		tv1.setTextColor(Color.parseColor("#004A8F"));
		tv1.setText("Check Bandwidth");
		l1.addView(tv1);

		mainbody.addView(l1);
		TextView conn = new TextView(CheckBandwidth.this);
		conn.setText("Check Bandwidth");
		conn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		conn.setTextColor(Color.parseColor("#004A8F"));
		conn.setPadding(pxToDp(5), pxToDp(10), 0, pxToDp(10));

		LinearLayout.LayoutParams usernotregparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 5.0f);
		imageholder = new RelativeLayout(CheckBandwidth.this);

		imageparam = new RelativeLayout.LayoutParams(displayWidth, imageHeight);
		imageparam.setMargins(0, pxToDp(15), 0, 0);
		hp = new ImageStore();
		bandwidth = new ImageView(CheckBandwidth.this);
		// Shows the lowest level image first, the same one SpeedHandler picks for speeds up to
		// 100, and applies imageparam to it.
		renderBandwidthImage(imageholder, imageparam);

		imageholder.addView(bandwidth);
		mainbody.addView(imageholder, usernotregparam);

		usernotregparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		usernotregparam.setMargins(pxToDp(10), 2, pxToDp(10), 2);
		TextView kbs = new TextView(CheckBandwidth.this);
		kbs.setText("Current Speed");
		kbs.setGravity(Gravity.CENTER);

		TextView kbs2 = new TextView(CheckBandwidth.this);
		kbs2.setText("Kb/s");
		kbs2.setGravity(Gravity.CENTER);

		mTxtSpeed = new TextView(CheckBandwidth.this);
		mTxtSpeed.setText("0.0");
		mTxtSpeed.setGravity(Gravity.CENTER);

		usernotregparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		usernotregparam.setMargins(pxToDp(10), 2, pxToDp(10), 2);
		errormessage = new TextView(CheckBandwidth.this);
		errormessage.setText("\nChecking for Bandwidth\n Please Wait....");
		errormessage.setTextColor(Color.GRAY);
		errormessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		errormessage.setGravity(Gravity.CENTER);
		errormessage.setLayoutParams(usernotregparam);

		mainbody.addView(errormessage, usernotregparam);

		usernotregparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.5f);
		usernotregparam.setMargins(pxToDp(10), 2, pxToDp(10), 2);
		TextView minDownspeed = new TextView(CheckBandwidth.this);

		minDownspeed.setText("You can call our customer care numbers also.");
		minDownspeed.setTextColor(Color.GRAY);
		minDownspeed.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		minDownspeed.setGravity(Gravity.CENTER);
		minDownspeed.setLayoutParams(usernotregparam);
		mainbody.addView(minDownspeed, usernotregparam);

		RelativeLayout l2 = new RelativeLayout(CheckBandwidth.this);
		usernotregparam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		usernotregparam.setMargins(pxToDp(10), 20, pxToDp(10), pxToDp(10));
		// Starts gray; SpeedHandler turns it green when a test completes.
		Done = new Button(CheckBandwidth.this);
		Done.setBackgroundColor(Color.GRAY);
		Done.setTextIsSelectable(false);
		Done.setText("Retest");
		Done.setTextColor(Color.WHITE);
		Done.setGravity(Gravity.CENTER);
		Done.setLayoutParams(usernotregparam);
		Done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		l2.addView(Done, usernotregparam);
		mainbody.addView(l2, usernotregparam);

		setContentView(mainbody, mainbodyparams);
		// Listeners are bound only after Done has been created above.
		try {
			bindListeners();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Loads every requested URL in the same WebView itself and returns true, so navigation stays
	 * inside that view.
	 */
	private class Graph extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Function to differentiate the contents of action Bar according to the
	 * customer type
	 * 
	 */
	private LinearLayout differentActionBars() {
		// Builds a 48 dp bar whose logo fills it. The logo and bar color follow the customer type,
		// and an unmatched type gets the default color with the logo of the "classic"/"_cla"
		// branch.
		linActionBar = new LinearLayout(CheckBandwidth.this);
		linActionBarParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, pxToDp(48));
		linActionBar.setLayoutParams(linActionBarParams);

		imgLogo = new ImageView(CheckBandwidth.this);
		linImgLogoLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		linImgLogoLayoutParams.gravity = Gravity.CENTER;

		imgLogo.setLayoutParams(linImgLogoLayoutParams);

		linActionBar.addView(imgLogo);

		String col = "#004A8A";
		byte[] decodedString2;
		Bitmap decodedByte2;
		if (CommonValues.customerType.equalsIgnoreCase("default")
				|| CommonValues.customerType.equalsIgnoreCase("default")) {
			col = "#004A8A";
			decodedString2 = Base64.decode(SecondImageStore.defaultLogo
					.getBytes(), 0);
			decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0,
					decodedString2.length);
			imgLogo.setImageBitmap(decodedByte2);

		} else if (CommonValues.customerType.equalsIgnoreCase("classic")
				|| CommonValues.customerType.equalsIgnoreCase("_cla")) {
			col = "#AECDEC";
			decodedString2 = Base64.decode(SecondImageStore.classic.getBytes(),
					0);
			decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0,
					decodedString2.length);
			imgLogo.setImageBitmap(decodedByte2);

		} else if (CommonValues.customerType.equalsIgnoreCase("preferred")
				|| CommonValues.customerType.equalsIgnoreCase("_pre")) {
			col = "#E9C360";
			decodedString2 = Base64.decode(SecondImageStore.preferred
					.getBytes(), 0);
			decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0,
					decodedString2.length);
			imgLogo.setImageBitmap(decodedByte2);
		} else if (CommonValues.customerType.equalsIgnoreCase("imperia")
				|| CommonValues.customerType.equalsIgnoreCase("_imp")) {
			col = "#5B0E38";
			decodedString2 = Base64.decode(SecondImageStore.imperia.getBytes(),
					0);
			decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0,
					decodedString2.length);
			imgLogo.setImageBitmap(decodedByte2);
		} else {
			col = "#004A8A";
			decodedString2 = Base64.decode(SecondImageStore.classic.getBytes(),
					0);
			decodedByte2 = BitmapFactory.decodeByteArray(decodedString2, 0,
					decodedString2.length);
			imgLogo.setImageBitmap(decodedByte2);

		}
		linActionBar.setBackgroundColor(Color.parseColor(col));

		return linActionBar;
	}

	/**
	 * Density is physical pixels per density-independent pixel, for example 2.0 where 1 dp spans 2
	 * px.
	 */
	public float getDensity() {
		Context context = getApplicationContext();
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		return displayMetrics.density;

	}

	/**
	 * Subtracts half a pixel, divides by density and truncates: with density 2.0, 10 gives (10 −
	 * 0.5) / 2 = 4.75, so 4. The result shrinks as density grows, the opposite of pxToDp.
	 */
	public int pixToDp(int nu) {
		int margin = (int) (((float) nu - 0.5f) / getDensity());
		return margin;
	}

	/**
	 * Treats the argument as dp and returns pixels, rounded: with density 2.0, 15 gives 30.
	 */
	public int pxToDp(int px) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int dp = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, displayMetrics));
		return dp;
	}

	/**
	 * Decodes the stored weak-level image from Base64 and centers it. Only the layout and params
	 * come from the arguments; the image view is the bandwidth field.
	 */
	private void renderBandwidthImage(final RelativeLayout l3,
			final RelativeLayout.LayoutParams phoneorpc) {

		byte[] decodedString2 = Base64.decode(hp.weakConnection
				.getBytes(), 0);
		Bitmap decodedByte2 = BitmapFactory.decodeByteArray(
				decodedString2, 0, decodedString2.length);
		bandwidth.setImageBitmap(decodedByte2);
		bandwidth.setLayoutParams(phoneorpc);
		l3.setGravity(Gravity.CENTER);
	}

	/**
	 * Holds one measurement at three scales: bytes per second, that divided by 1024, and that
	 * divided by 1024 again. SpeedHandler reads only kilobits.
	 */
	static class SpeedInfo {
		public double downspeed = 0.0;
		public double kilobits = 0.0;
		public double megabits = 0.0;

		private SpeedInfo() {
		}
	}

	/**
	 * time is in milliseconds: 307,200 bytes in 1,000 ms gives 307,200 B/s, 300 for kilobits and
	 * about 0.29 for megabits. The division is in double, so a zero time gives infinity rather
	 * than an exception. Callers pass 300 ms or more from the loop, and at least 1 ms at the end.
	 */
	final SpeedInfo calculate(final long time, final long dataSize) {
		SpeedInfo info = new SpeedInfo();
		info.downspeed = (dataSize * 1000.0d) / time;
		info.kilobits = (info.downspeed) * BYTE_TO_KILOBYTE;
		info.megabits = (info.kilobits) * KILOBIT_TO_MEGABIT;
		return info;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop runs whenever the screen leaves view, so switching away abandons a running test;
		// the tagged removal also cancels a pending retest start.
		mHandler.removeCallbacksAndMessages(mWorker);

		// A read already blocked waits for data or for the 12 s read timeout before the interrupt
		// check is reached.
		speed.interrupt();
	}

	/**
	 * Created along with the activity instance, before onCreate, on the thread constructing it, so
	 * its messages run on the UI thread.
	 */
	public final Handler mHandler = new SpeedHandler(this);

	/**
	 * Thread that runs the bandwidth test
	 * 
	 */
	Thread speed;

	/**
	 * Shared by every thread this screen starts, and also used as the token when posting and
	 * removing handler work. It reads the test file in 8 KB chunks, reports interim speeds, then
	 * sends the average and a completion message. Any exception, including a null or unexpected
	 * CommonValues.WSDL, sends MSG_RESET_STATUS instead.
	 */
	Runnable mWorker = new Runnable() {

		@Override
		public void run() {
			InputStream stream = null;
			try {
				// the test file lies next to the web service, under the library's base URL
				String base = CommonValues.WSDL.substring(0,
						CommonValues.WSDL.indexOf("/ws/vbcms"));
				// initLibrary stores the base URL followed by "/ws/vbcms?wsdl", so cutting at
				// "/ws/vbcms" recovers that base URL. Without that marker, indexOf returns -1 and
				// substring throws into the catch.
				URLConnection con = new URL(base + "/speedtest").openConnection();
				con.setUseCaches(false);
				// Connecting and each read wait at most 12 seconds; a timeout throws and ends in
				// the reset message.
				con.setConnectTimeout(12000);
				con.setReadTimeout(12000);
				stream = con.getInputStream();

				// Timing starts once the response stream is open, so connection setup is not
				// counted in the speed.
				long start = System.currentTimeMillis();
				long updateStart = start;
				int bytesIn = 0;
				int bytesSinceUpdate = 0;
				int read;
				byte[] buffer = new byte[8192];
				while ((read = stream.read(buffer)) != -1) {
					// An interrupt from onStop, a back press or a retest is noticed only here.
					// Returning skips all further messages, and finally still closes the stream.
					if (Thread.currentThread().isInterrupted()) {
						return;
					}
					bytesIn += read;
					bytesSinceUpdate += read;
					long updateDelta = System.currentTimeMillis() - updateStart;
					if (updateDelta >= UPDATE_THRESHOLD) {
						// the speed over the last stretch, with the share of the expected size
						Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS,
								calculate(updateDelta, bytesSinceUpdate));
						// Percentage of the expected 5 MiB, multiplied in long: 2,621,440 bytes
						// read gives 2,621,440 × 100 / 5,242,880 = 50.
						msg.arg1 = (int) (bytesIn * 100L / EXPECTED_SIZE_IN_BYTES);
						mHandler.sendMessage(msg);
						// Resetting both the start time and the byte count makes each interim
						// figure cover only the bytes since the last update; for example 61,440
						// bytes over 300 ms gives 200.
						updateStart = System.currentTimeMillis();
						bytesSinceUpdate = 0;
					}
				}
				// Math.max keeps the divisor at least 1 ms for a very fast download; an empty body
				// reports 0.
				long downloadTime = Math.max(1, System.currentTimeMillis() - start);
				SpeedInfo average = calculate(downloadTime, bytesIn);
				// the average is shown last, and the rating is given from it
				Message msg = Message.obtain(mHandler, MSG_UPDATE_STATUS, average);
				msg.arg1 = 100;
				mHandler.sendMessage(msg);
				// Queued after the final update, so flagspeed already holds the average when
				// SpeedHandler rates the connection.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_COMPLETE_STATUS, average));
			} catch (Exception e) {
				e.printStackTrace();
				// Covers URL, connection and read failures alike; SpeedHandler handles it as code
				// 3.
				mHandler.sendEmptyMessage(MSG_RESET_STATUS);
			} finally {
				// stream stays null if the failure came before getInputStream returned.
				if (stream != null) {
					try {
						stream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

}
