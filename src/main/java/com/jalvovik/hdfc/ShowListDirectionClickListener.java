package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * The direction icon on a row of the mixed place list: shows the route to that ATM or branch.
 */
class ShowListDirectionClickListener implements View.OnClickListener {
	private final MapViewActivity.ShowListAdapter adapter;
	private final int position;

	ShowListDirectionClickListener(MapViewActivity.ShowListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		MapViewActivity activity = (MapViewActivity) adapter.getContext();
		HashMap<String, String> place = adapter.list.get(position);
		boolean atm = "ATMs".equalsIgnoreCase(place.get("type"));
		activity.atmOverFlag = atm;
		activity.branchOverFlag = !atm;
		activity.offerOverFlag = false;
		if (atm) {
			activity.atmDest = place.get("address");
		} else {
			activity.brDest = place.get("address");
		}
		route(activity, v, place);
	}

	/**
	 * Runs the direction button's work for the place: the route from the start to it. The list is
	 * hidden first, as a row's detail hides it, so the map with the route shows.
	 */
	static void route(MapViewActivity activity, View v, HashMap<String, String> place) {
		activity.btnDirection = (ImageView) activity.findViewById(R.id.btnDirection);
		activity.inrel = (LinearLayout) activity.findViewById(R.id.inrel);
		activity.listview.setVisibility(View.GONE);
		String dest = place.get("longitude") + "," + place.get("latitude");
		new DirectionButtonListener(new PlaceItemClickListener(new MapHolder(activity)), dest)
				.onClick(v);
	}
}
