/*
 * Neutral-button handler of the share prompt. It dismisses the dialog, logs Action "Later", and
 * stores the fragment's load count under the share prompt response key.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$ShareDialog$2 implements DialogInterface.OnClickListener {
	final  BaseActivity$ShareDialog shareDialog;

	BaseActivity$ShareDialog$2(BaseActivity$ShareDialog basereward) {
		this.shareDialog = basereward;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Later");
		((BaseActivity) shareDialog.getActivity()).logEvent("Share Dialog", bundle);
		// The long count is narrowed to int before it is passed to Utils.putInt.
		Utils.putInt(shareDialog.getActivity(), "share_prompt_response",
				(int) shareDialog.loadCount);
	}
}
