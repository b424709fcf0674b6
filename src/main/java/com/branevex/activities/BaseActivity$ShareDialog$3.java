/*
 * Positive-button handler of the share prompt. It dismisses the dialog, logs Action "Done", and
 * stores the load count. It then logs a separate "Share" event and calls the host activity's
 * share().
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$ShareDialog$3 implements DialogInterface.OnClickListener {
	final  BaseActivity$ShareDialog shareDialog;

	BaseActivity$ShareDialog$3(BaseActivity$ShareDialog basereward) {
		this.shareDialog = basereward;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Done");
		((BaseActivity) shareDialog.getActivity()).logEvent("Share Dialog", bundle);
		Utils.putInt(shareDialog.getActivity(), "share_prompt_response",
				(int) shareDialog.loadCount);
		// The second event carries source "Prompt Dialog", so shares started from this prompt are
		// tagged with their own source.
		Bundle extras = new Bundle();
		extras.putString("source", "Prompt Dialog");
		((BaseActivity) shareDialog.getActivity()).logEvent("Share", extras);
		((BaseActivity) shareDialog.getActivity()).share();
	}
}
