package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

/**
 * Exit image of a message dialog: closes the dialog.
 */
class NoDataExitListener implements View.OnClickListener {
	private final AdvancSearchActivity.CityLookupTask owner;
	private final Dialog dialog;

	NoDataExitListener(AdvancSearchActivity.CityLookupTask owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
