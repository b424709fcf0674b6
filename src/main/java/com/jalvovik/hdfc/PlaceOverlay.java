package com.jalvovik.hdfc;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.jalvovik.model.OverlayTapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers of places, offers or the current location, all drawn with one marker. A tap on a marker
 * is passed to the tap listener, when there is one.
 */
public class PlaceOverlay extends ItemizedOverlay<OverlayItem> {
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();
	private final OverlayTapListener tapListener;

	public PlaceOverlay(Drawable marker, Context context) {
		this(marker, context, null);
	}

	public PlaceOverlay(Drawable marker, Context context, OverlayTapListener tapListener) {
		super(boundCenterBottom(marker));
		this.tapListener = tapListener;
		populate();
	}

	public void addOverlay(OverlayItem item) {
		items.add(item);
		populate();
	}

	public void addItem(OverlayItem item) {
		addOverlay(item);
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (tapListener == null) {
			return false;
		}
		tapListener.setItem(items.get(index));
		return true;
	}
}
