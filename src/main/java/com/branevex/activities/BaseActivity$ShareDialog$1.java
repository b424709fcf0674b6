/*
 * Negative-button handler of the share prompt. It cancels the dialog, logs a "Share Dialog" event
 * with Action "Never", and stores -1 as the share prompt response.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$ShareDialog$1 implements DialogInterface.OnClickListener {
	final  BaseActivity$ShareDialog shareDialog;

	BaseActivity$ShareDialog$1(BaseActivity$ShareDialog basereward) {
		this.shareDialog = basereward;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Never");
		((BaseActivity) shareDialog.getActivity()).logEvent("Share Dialog", bundle);
		// -1 is used here in place of the load count that the other two handlers store.
		Utils.putInt(shareDialog.getActivity(), "share_prompt_response", -1);
	}
}
