package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

/**
 * Exit image of a message dialog: closes the dialog.
 */
class NoAreaExitListener implements View.OnClickListener {
	private final AdvancSearchActivity owner;
	private final Dialog dialog;

	NoAreaExitListener(AdvancSearchActivity owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
