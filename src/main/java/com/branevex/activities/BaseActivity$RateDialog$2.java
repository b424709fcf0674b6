/*
 * Click handler for the rating prompt's remind-later button. It dismisses the dialog, logs a "Rate
 * Us" event with Action "Later", and stores the load count just as the rate-now handler does.
 */
package com.branevex.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.branevex.Utils;

class BaseActivity$RateDialog$2 implements View.OnClickListener {
	final BaseActivity$RateDialog rateDialog;
	final Dialog dialog;

	BaseActivity$RateDialog$2(BaseActivity$RateDialog baserateDialog, final Dialog dialog) {
		this.rateDialog = baserateDialog;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Later");
		((BaseActivity) rateDialog.getActivity()).logEvent("Rate Us", bundle);
		// Both buttons store the same loadCount value, so the stored response alone does not show
		// which button was chosen.
		Utils.putInt(rateDialog.getActivity(), "rate_prompt_response",
				(int) rateDialog.loadCount);
		if (rateDialog.endContext)
			rateDialog.getActivity().finish();
	}
}
