package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

/**
 * A tap on one of the geocoder's suggestions: searches that address instead.
 */
class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
	private final MapViewActivity.SearchTask task;

	SuggestionItemClickListener(MapViewActivity.SearchTask task) {
		this.task = task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MapViewActivity activity = (MapViewActivity) parent.getContext();
		@SuppressWarnings("unchecked")
		HashMap<String, String> suggestion = (HashMap<String, String>) parent
				.getItemAtPosition(position);
		String address = suggestion.get("address");
		activity.suggestlist.setVisibility(View.GONE);
		activity.searcharea.setText(address);
		activity.areaName = address;
		activity.mGetSearchData = (MapViewActivity.SearchTask) activity.new SearchTask()
				.execute(address);
	}
}
