package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

/**
 * Exit of a marker's address dialog.
 */
class AddressExitClickListener implements View.OnClickListener {
	private final MapViewActivity activity;
	private final Dialog dialog;

	AddressExitClickListener(MapViewActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
