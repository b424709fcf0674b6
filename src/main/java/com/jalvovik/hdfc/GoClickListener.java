package com.jalvovik.hdfc;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Searches the typed area: its places replace the markers on the map. An empty box goes back to
 * the places around the current location.
 */
class GoClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	GoClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String typed = activity.editarea.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.editarea.getWindowToken(), 0);
		activity.editarea.setVisibility(View.GONE);
		activity.go.setVisibility(View.GONE);
		activity.searcharea.setVisibility(View.VISIBLE);
		activity.edit.setVisibility(View.VISIBLE);
		activity.suggestlist.setVisibility(View.GONE);
		if (typed.length() == 0 || typed.equalsIgnoreCase("My Location")) {
			activity.searcharea.setText("My Location");
			activity.onClick(activity.navhome);
			return;
		}
		activity.searcharea.setText(typed);
		activity.areaName = typed;
		activity.mapview.getOverlays().clear();
		activity.mGetSearchData = (MapViewActivity.SearchTask) activity.new SearchTask()
				.execute(typed);
	}
}
