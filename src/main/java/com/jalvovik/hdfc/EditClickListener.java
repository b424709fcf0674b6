package com.jalvovik.hdfc;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens the search box in place of the search label, so an area can be typed.
 */
class EditClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	EditClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.searcharea.setVisibility(View.GONE);
		activity.edit.setVisibility(View.GONE);
		activity.editarea.setVisibility(View.VISIBLE);
		activity.go.setVisibility(View.VISIBLE);
		activity.editarea.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(activity.editarea, InputMethodManager.SHOW_IMPLICIT);
	}
}
