package com.jalvovik.hdfc;

import android.view.View;

import java.util.HashMap;

/**
 * The direction icon on a row of the ATM list: shows the route to that ATM.
 */
class AtmDirectionClickListener implements View.OnClickListener {
	private final MapViewActivity.AtmListAdapter adapter;
	private final int position;

	AtmDirectionClickListener(MapViewActivity.AtmListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		MapViewActivity activity = (MapViewActivity) adapter.getContext();
		HashMap<String, String> place = adapter.atmList.get(position);
		activity.atmOverFlag = true;
		activity.branchOverFlag = false;
		activity.offerOverFlag = false;
		activity.atmDest = place.get("address");
		ShowListDirectionClickListener.route(activity, v, place);
	}
}
