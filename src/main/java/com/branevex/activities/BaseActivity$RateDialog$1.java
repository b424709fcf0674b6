/*
 * Click handler for the rating prompt's rate-now button. It dismisses the dialog, calls the host
 * BaseActivity's rateOnPlayStore(false), and stores the fragment's load count as the prompt
 * response.
 */
package com.branevex.activities;

import android.app.Dialog;
import android.view.View;

import com.branevex.Utils;

class BaseActivity$RateDialog$1 implements View.OnClickListener {
	final BaseActivity$RateDialog rateDialog;
	final Dialog dialog;

	BaseActivity$RateDialog$1(BaseActivity$RateDialog baserateDialog, final Dialog dialog) {
		this.rateDialog = baserateDialog;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		((BaseActivity) rateDialog.getActivity()).rateOnPlayStore(false);
		Utils.putInt(rateDialog.getActivity(), "rate_prompt_response",
				(int) rateDialog.loadCount);
		// endContext comes from the fragment arguments; when it is set, choosing a button also
		// closes the host activity.
		if (rateDialog.endContext)
			rateDialog.getActivity().finish();
	}
}
