/*
 * Handles the tap on the directions button for one chosen place: it switches the activity from the
 * place panel to the map, starts a DirectionsTask from a start point to the stored destination,
 * and wires the three direction-screen buttons. The start is the current location when the search
 * field reads "My Location", otherwise the searched lon and lat. The listeners it creates reach
 * the activity through this object, and they read showText, dirshowlist and ChangeStart, which are
 * looked up here first.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;

class DirectionButtonListener implements View.OnClickListener{
	final PlaceItemClickListener listItemHolder;
	/**
	 * Destination as "longitude,latitude", built by PlaceItemClickListener from the tapped row.
	 */
	private final String destCoords ;
	
	DirectionButtonListener(PlaceItemClickListener listItemHolder, String dest) {
		this.listItemHolder = listItemHolder;
		this.destCoords = dest;
	}

	@Override
	public void onClick(View v) {
		listItemHolder.holder.activity.directionFlag = true;
		listItemHolder.holder.activity.showlist.setVisibility(View.GONE);
		listItemHolder.holder.activity.map.setVisibility(View.GONE);
		listItemHolder.holder.activity.inrel.setVisibility(View.GONE);
		listItemHolder.holder.activity.relative.setVisibility(View.GONE);
		listItemHolder.holder.activity.offlayout.setVisibility(View.GONE);
		listItemHolder.holder.activity.dirshowlist = (ImageView) 
				listItemHolder.holder.activity.findViewById(R.id.showbtn);
		listItemHolder.holder.activity.dirshowlist.setVisibility(View.VISIBLE);
		listItemHolder.holder.activity.showText = (ImageView) 
				listItemHolder.holder.activity.findViewById(R.id.btnText);
		listItemHolder.holder.activity.showText.setVisibility(View.VISIBLE);
		listItemHolder.holder.activity.ChangeStart = (ImageView) 
				listItemHolder.holder.activity.findViewById(R.id.btnChange);
		listItemHolder.holder.activity.ChangeStart.setVisibility(View.VISIBLE);
		listItemHolder.holder.activity.setShowlistTextviewChangestartUnselected();
		listItemHolder.holder.activity.btnDirection.setVisibility(View.GONE);
		listItemHolder.holder.activity.mapview.setVisibility(View.VISIBLE);
		
		// Overlays left from any earlier route are removed before the new task runs.
		listItemHolder.holder.activity.mapview.getOverlays().clear();
		String dest = destCoords;
		// The comparison ignores case, so "my location" also selects the current position.
		if(!listItemHolder.holder.activity.searcharea.getText().toString().equalsIgnoreCase("My Location")){
			// The start is longitude first, e.g. lon 72.87 and lat 19.07 give "72.87,19.07", the
			// same order as destCoords.
			String place1 = new StringBuilder(String.valueOf(listItemHolder.holder.activity.lon) )
					.append(",").append(listItemHolder.holder.activity.lat).toString();
			// The task gets the start, then destCoords, then dest, which holds the same value; the
			// running task is kept in mGetDirectionData.
			listItemHolder.holder.activity.mGetDirectionData = (MapViewActivity.DirectionsTask)
					(listItemHolder.holder.activity.new DirectionsTask()).execute(new String[]{place1,destCoords,dest});
			
		} else {
			String curGeopoint = new StringBuilder(String.valueOf(listItemHolder.holder.activity.Currlongitude) )
					.append(",").append(listItemHolder.holder.activity.Currlatitude).toString();
			listItemHolder.holder.activity.mGetDirectionData = (MapViewActivity.DirectionsTask)
			(listItemHolder.holder.activity.new DirectionsTask()).execute(new String[]{curGeopoint,destCoords,dest});
		}
		listItemHolder.holder.activity.showText.setOnClickListener(new DirectionViewListener(this));
		listItemHolder.holder.activity.dirshowlist.setOnClickListener(new ShowListButtonListener(this));
		listItemHolder.holder.activity.ChangeStart.setOnClickListener(new ChangeStartListener(this));
		}

	}
