/*
 * Negative-button handler of the set-PIN prompt. It cancels the dialog, logs a "Set Pin Dialog"
 * event with Action "Never", and records -1 as the prompt response.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$SetPinDialog$1 implements DialogInterface.OnClickListener {
	final BaseActivity$SetPinDialog setPinDialog;

	BaseActivity$SetPinDialog$1(BaseActivity$SetPinDialog basesetPinDialog) {
		this.setPinDialog = basesetPinDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Never");
		((BaseActivity) setPinDialog.getActivity()).logEvent("Set Pin Dialog", bundle);
		// -1 is used here in place of the load count that the Later and Done handlers store.
		Utils.putInt(setPinDialog.getActivity(), "set_pin_prompt_response",
				-1);
	}
}
