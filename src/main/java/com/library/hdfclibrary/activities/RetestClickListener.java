/*
 * Restarts the speed test from the Retest button. It resets the status text, button color and
 * displayed speed, then replaces the activity's worker thread. The new thread starts at once, or
 * two seconds later through the handler when the old one is still alive.
 */
package com.library.hdfclibrary.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;

class RetestClickListener implements View.OnClickListener {
	final CheckBandwidth activity;

	RetestClickListener(final CheckBandwidth act) {
		this.activity = act;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		activity.errormessage
				.setText("\n\n\nChecking Bandwidth\n Please Wait.....");
		activity.Done.setBackgroundColor(Color.parseColor("#20880D"));
		activity.Done.setTextIsSelectable(false);
		activity.setProgressBarVisibility(false);
		activity.Done.setBackgroundColor(Color.GRAY);
		activity.mTxtSpeed.setText("0");

		// Thread.interrupted() tests and clears the UI thread's own flag, not the worker's.
		// Removing mWorker-tagged work first cancels a start still pending from an earlier tap, so
		// that replaced thread never starts.
		if (activity.speed.isAlive() || Thread.interrupted()) {

			try {
				activity.mHandler.removeCallbacksAndMessages(activity.mWorker);
				activity.speed.interrupt();

				activity.speed = null;

				activity.speed = new Thread(activity.mWorker);

				// The new measurement starts two seconds later without holding up the UI thread;
				// the token lets the next retest or back press cancel that start.
				final Thread next = activity.speed;
				activity.mHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						next.start();
					}
				}, activity.mWorker, SystemClock.uptimeMillis() + 2000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {

			try {
				activity.mHandler.removeCallbacksAndMessages(activity.mWorker);

				activity.speed.interrupt();

				activity.speed = new Thread(activity.mWorker);

				activity.speed.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
