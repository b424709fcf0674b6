package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

/**
 * An area picked from the area list: it becomes the search's area ("Select Area" means none).
 */
class AreaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	private final AdvancSearchActivity activity;

	AreaSpinnerSelectedListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.areaIndex = position;
		activity.areaText.setText((String) parent.getItemAtPosition(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
