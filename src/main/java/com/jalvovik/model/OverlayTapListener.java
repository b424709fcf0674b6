package com.jalvovik.model;

import com.google.android.maps.OverlayItem;

/**
 * Told which marker of a PlaceOverlay was tapped.
 */
public interface OverlayTapListener {

	default void setItem(OverlayItem item) {
	}
}
