package com.jalvovik.hdfc;

import android.view.View;

/**
 * Cancel of the map screen's pop-up actions: closes the pop-up window when one is open.
 */
class CancelClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	CancelClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.window != null) {
			activity.dismiss();
		}
	}
}
