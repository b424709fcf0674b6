package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

/**
 * A city chosen in the city box's drop-down: the area of the former city no longer applies.
 */
class CityItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final AdvancSearchActivity activity;

	CityItemSelectedListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.areaText.setText("");
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
