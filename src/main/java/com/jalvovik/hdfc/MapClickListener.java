package com.jalvovik.hdfc;

import android.view.View;

/**
 * The map button: shows the map in place of the place list.
 */
class MapClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	MapClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.listview.setVisibility(View.GONE);
		activity.suggestlist.setVisibility(View.GONE);
		activity.mapview.setVisibility(View.VISIBLE);
		activity.showlist.setVisibility(View.VISIBLE);
	}
}
