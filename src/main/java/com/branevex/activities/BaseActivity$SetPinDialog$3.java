/*
 * Positive-button handler of the set-PIN prompt. It dismisses the dialog, logs Action "Done",
 * records the load count, and then passes control to the host activity's setPin.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.os.Bundle;

import com.branevex.Utils;

class BaseActivity$SetPinDialog$3 implements DialogInterface.OnClickListener {
	final BaseActivity$SetPinDialog setPinDialog;

	BaseActivity$SetPinDialog$3(BaseActivity$SetPinDialog basesetPinDialog) {
		this.setPinDialog = basesetPinDialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		dialog.dismiss();
		Bundle bundle = new Bundle();
		bundle.putString("Action", "Done");
		((BaseActivity) setPinDialog.getActivity()).logEvent("Set Pin Dialog", bundle);
		// The response is stored before setPin is called, so it is recorded whatever happens in
		// the PIN flow afterwards.
		Utils.putInt(setPinDialog.getActivity(), "set_pin_prompt_response",
				(int) setPinDialog.loadCount);
		((BaseActivity) setPinDialog.getActivity())
				.setPin((BaseActivity) setPinDialog.getActivity());
	}
}
