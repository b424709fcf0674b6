/*
 * Applies the worker's messages on the UI thread. Code 0 shows the latest speed, picks the level
 * image and sets progress. Code 2 turns the last shown speed into a verdict and marks the test
 * complete, and code 3 only hides the progress bar. Thresholds use the units of
 * SpeedInfo.kilobits, and the code 2 rating comes from flagspeed as left by the preceding code 0
 * message.
 */
package com.library.hdfclibrary.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;

import com.library.hdfclibrary.activities.CheckBandwidth.SpeedInfo;
import com.library.hdfclibrary.common.CommonValues;

class SpeedHandler extends Handler {
	final CheckBandwidth activity;

	SpeedHandler(final CheckBandwidth act) { 
		this.activity = act;
	}

	@SuppressLint("NewApi")
	@Override
	public void handleMessage(final Message msg) {

		// Cases use the literal values of CheckBandwidth's MSG_ constants; code 1 has no case and
		// goes straight to the base handler.
		switch (msg.what) {
		case 0:
			SpeedInfo info_1 = (SpeedInfo) msg.obj;

			activity.mTxtSpeed.setText(activity.mDecimalFormater
					.format(info_1.kilobits));
			// flagspeed is parsed back from the formatted text, so thresholds compare the rounded
			// value; 100.004 formats as "100" and rates as weak.
			activity.flagspeed = Double.parseDouble(activity.mDecimalFormater
					.format(info_1.kilobits));
			// Up to 100 is weak, above 100 through 300 medium, and above 300 strong; for example
			// 250 picks the medium image.
			if (activity.flagspeed > 100 && activity.flagspeed <= 300) {
				byte[] decodedString2 = Base64.decode(
						activity.hp.mediumConnection.getBytes(), 0);
				Bitmap decodedByte2 = BitmapFactory.decodeByteArray(
						decodedString2, 0, decodedString2.length);
				activity.bandwidth.setImageBitmap(decodedByte2);
				activity.bandwidth.setLayoutParams(activity.imageparam);
				activity.imageholder.setGravity(Gravity.CENTER);

			} else if (activity.flagspeed > 300) {
				byte[] decodedString2 = Base64.decode(
						activity.hp.strongConnection.getBytes(), 0);
				Bitmap decodedByte2 = BitmapFactory.decodeByteArray(
						decodedString2, 0, decodedString2.length);
				activity.bandwidth.setImageBitmap(decodedByte2);
				activity.bandwidth.setLayoutParams(activity.imageparam);
				activity.imageholder.setGravity(Gravity.CENTER);

			} else if (activity.flagspeed <= 100) {

				byte[] decodedString2 = Base64.decode(
						activity.hp.weakConnection.getBytes(), 0);
				Bitmap decodedByte2 = BitmapFactory.decodeByteArray(
						decodedString2, 0, decodedString2.length);
				activity.bandwidth.setImageBitmap(decodedByte2);
				activity.bandwidth.setLayoutParams(activity.imageparam);

				activity.imageholder.setGravity(Gravity.CENTER);
			}

			// arg1 is the worker's percentage, multiplied by 1000 before it is passed to the
			// window progress.
			activity.setProgress(msg.arg1 * 1000);
			break;
		case 2:
			SpeedInfo info2 = (SpeedInfo) msg.obj;

			Log.e("Average Speed", String.valueOf(activity.flagspeed)
					+ " KB/s");

			if (activity.flagspeed > 100 && activity.flagspeed <= 300) {
				activity.errormessage
						.setText("\nThe quality of your connection seems to be ok.You can proceed with VideoBanking.");

			} else if (activity.flagspeed > 300) {
				activity.errormessage
						.setText("\nThe quality of your connection is very good.You can proceed with VideoBanking.");
			} else if (activity.flagspeed <= 100) {
				activity.errormessage
						.setText("\nThe quality of your connection seems to be poor. Please use alternate conection for better call quality or switch to text chat.");
			}
			// With this static flag at 1, onBackPressed(int) goes straight back without stopping
			// the thread.
			CommonValues.checkBandWidthComplete = 1;
			activity.Done.setBackgroundColor(Color.parseColor("#20880D"));
			activity.Done.setTextIsSelectable(true);
			activity.setProgressBarVisibility(false);

			break;

		case 3:
			activity.setProgressBarVisibility(false);
			break;
		}
		super.handleMessage(msg);
	}
};
