package com.jalvovik.hdfc;

import android.view.View;

/**
 * The list button: shows the places of the current mode (all, branches or ATMs) as a list in
 * place of the map; a tap on a row opens its details.
 */
class ShowListClickListener implements View.OnClickListener {
	private final MapViewActivity activity;

	ShowListClickListener(MapViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!activity.branchFlag && !activity.atmFlag) {
			activity.showlistFlag = true;
		}
		activity.tempFlag = false;
		if (activity.showlistFlag) {
			activity.listview.setAdapter(activity.new ShowListAdapter(activity, activity.PlaceData));
		} else if (activity.branchFlag) {
			activity.listview.setAdapter(activity.new BranchListAdapter(activity, activity.branchData));
		} else {
			activity.listview.setAdapter(activity.new AtmListAdapter(activity, activity.atmData));
		}
		activity.listview.setOnItemClickListener(new PlaceItemClickListener(new MapHolder(activity)));
		activity.mapview.setVisibility(View.GONE);
		activity.suggestlist.setVisibility(View.GONE);
		activity.listview.setVisibility(View.VISIBLE);
	}
}
