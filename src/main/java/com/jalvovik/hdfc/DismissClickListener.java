package com.jalvovik.hdfc;

import android.app.Dialog;
import android.view.View;

/**
 * Exit image of a message dialog: closes the dialog.
 */
class DismissClickListener implements View.OnClickListener {
	private final OffersDetailActivity owner;
	private final Dialog dialog;

	DismissClickListener(OffersDetailActivity owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
