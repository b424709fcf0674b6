package com.jalvovik.hdfc;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the city box opens the list of known cities under it.
 */
class CityTouchListener implements View.OnTouchListener {
	private final AdvancSearchActivity activity;

	CityTouchListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && activity.cityAdapter.getCount() != 0) {
			activity.cityInput.showDropDown();
		}
		return false;
	}
}
