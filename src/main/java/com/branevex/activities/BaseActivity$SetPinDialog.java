/*
 * Dialog fragment for the set-PIN prompt, built from the dialog_set_pin layout with three standard
 * AlertDialog buttons. onCreate fills loadCount from the arguments, and each of the three handler
 * classes reads it back through its fragment reference when its button is pressed.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import com.branevex.whizlib.R;

public class BaseActivity$SetPinDialog extends DialogFragment {
	long loadCount;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing bundle gives 0, and getLong also returns 0 when the bundle lacks the key.
        loadCount = arguments != null ? arguments.getLong("loadCount") : 0;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_set_pin, null);
		// Positive runs the PIN flow, neutral postpones, and negative declines; the negative label
		// is a literal string, not a resource.
		builder.setView(view)
				.setPositiveButton(R.string.set_pin,
						new BaseActivity$SetPinDialog$3(this))
				.setNeutralButton(R.string.later,
						new BaseActivity$SetPinDialog$2(this))
				.setNegativeButton("Never", new BaseActivity$SetPinDialog$1(this));

		return builder.create();
	}
}
