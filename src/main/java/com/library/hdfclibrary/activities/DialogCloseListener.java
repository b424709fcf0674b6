/*
 * OK handler for the no-connection dialog; onBackPressed(0) always takes the plain back action.
 */
package com.library.hdfclibrary.activities;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
	final CheckBandwidth activity;

	DialogCloseListener(final CheckBandwidth act) {
		this.activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onBackPressed(0);
	}

}
