package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

/**
 * Exit image of a message dialog: closes the dialog.
 */
class NoOffersExitListener implements View.OnClickListener {
	private final AdvancSearchActivity.OffersTask owner;
	private final Dialog dialog;

	NoOffersExitListener(AdvancSearchActivity.OffersTask owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
