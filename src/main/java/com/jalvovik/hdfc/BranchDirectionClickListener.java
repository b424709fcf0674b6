package com.jalvovik.hdfc;

import android.view.View;

import java.util.HashMap;

/**
 * The direction icon on a row of the branch list: shows the route to that branch.
 */
class BranchDirectionClickListener implements View.OnClickListener {
	private final MapViewActivity.BranchListAdapter adapter;
	private final int position;

	BranchDirectionClickListener(MapViewActivity.BranchListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		MapViewActivity activity = (MapViewActivity) adapter.getContext();
		HashMap<String, String> place = adapter.branchList.get(position);
		activity.branchOverFlag = true;
		activity.atmOverFlag = false;
		activity.offerOverFlag = false;
		activity.brDest = place.get("address");
		ShowListDirectionClickListener.route(activity, v, place);
	}
}
