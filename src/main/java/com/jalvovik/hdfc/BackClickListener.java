package com.jalvovik.hdfc;

import android.view.View;

/**
 * The map screen's back button: does what the back key does there (back to HDFCBank).
 */
class BackClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	BackClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
