package com.jalvovik.hdfc;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A change of the typed city clears the chosen area, which belonged to the former city.
 */
class CityTextWatcher implements TextWatcher {
	private final AdvancSearchActivity activity;

	CityTextWatcher(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.areaText.setText("");
		activity.areaIndex = -1;
	}
}
