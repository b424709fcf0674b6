package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

/**
 * A city picked from the city list: it becomes the typed city.
 */
class CitySpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	private final AdvancSearchActivity activity;

	CitySpinnerSelectedListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.cityIndex = position;
		activity.cityInput.setText((String) parent.getItemAtPosition(position));
		activity.cityInput.dismissDropDown();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
