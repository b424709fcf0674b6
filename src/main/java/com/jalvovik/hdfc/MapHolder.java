package com.jalvovik.hdfc;

/**
 * Gives the place list's listeners the map screen they work on.
 */
class MapHolder {
	final MapViewActivity activity;

	MapHolder(MapViewActivity activity) {
		this.activity = activity;
	}
}
