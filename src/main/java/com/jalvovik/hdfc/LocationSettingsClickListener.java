package com.jalvovik.hdfc;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * Exit of the "Check Location services!" dialog: closes it and opens the location settings.
 */
class LocationSettingsClickListener implements View.OnClickListener {
	private final MapViewActivity activity;
	private final Dialog dialog;

	LocationSettingsClickListener(MapViewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
