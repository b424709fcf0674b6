/*
 * Neutral-button handler of the set-PIN prompt. It dismisses the dialog, logs Action "Later", and
 * records the fragment's load count as the response.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$SetPinDialog$2 implements DialogInterface.OnClickListener {
	final BaseActivity$SetPinDialog setPinDialog;

	BaseActivity$SetPinDialog$2(BaseActivity$SetPinDialog basesetPinDialog) {
		this.setPinDialog = basesetPinDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Later");
		((BaseActivity) setPinDialog.getActivity()).logEvent("Set Pin Dialog", bundle);
		// Unlike the Never handler's -1, this stores loadCount, which is 0 when the fragment was
		// created without arguments.
		Utils.putInt(setPinDialog.getActivity(), "set_pin_prompt_response",
				(int) setPinDialog.loadCount);
	}
}
