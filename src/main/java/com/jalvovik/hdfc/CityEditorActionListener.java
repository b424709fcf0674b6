package com.jalvovik.hdfc;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key in the city box: closes the keyboard.
 */
class CityEditorActionListener implements TextView.OnEditorActionListener {
	private final AdvancSearchActivity activity;

	CityEditorActionListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return false;
	}
}
