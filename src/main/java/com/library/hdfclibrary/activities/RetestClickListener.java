package com.library.hdfclibrary.activities;

import android.annotation.SuppressLint;
import android.graphics.Color;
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

		if (activity.speed.isAlive() || Thread.interrupted()) {

			try {
				activity.mHandler.removeCallbacksAndMessages(activity.mWorker);
				activity.speed.interrupt();

				activity.speed = null;

				activity.speed = new Thread(activity.mWorker);

				try {
					Thread.sleep(2000);
					activity.speed.start();
				} catch (InterruptedException ex) {

					try {
						ex.printStackTrace();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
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
