/*
 * Returns from the direction screen to the place list: it marks the show-list button as selected
 * in the user type's colour set, hides the map and panels, and rebuilds listview's adapter over
 * the data list of the current mode. Clearing tempFlag lets PlaceItemClickListener handle row taps
 * again, and setting hideBtnDirection stops it from showing the directions button.
 */
package com.jalvovik.hdfc;

import android.view.View;

class ShowListButtonListener implements View.OnClickListener {

	/**
	 * Owner that gives access to the activity and to the buttons it looked up.
	 */
	final DirectionButtonListener directionOwner;
	
	ShowListButtonListener(DirectionButtonListener directionOwner){
		this.directionOwner = directionOwner;
	}

	@Override
	public void onClick(View v) {
		// With hideBtnDirection set, PlaceItemClickListener no longer makes btnDirection visible;
		// DirectionButtonListener hid it, so it stays hidden.
		directionOwner.listItemHolder.holder.activity.hideBtnDirection = true;
		// Clearing tempFlag undoes what DirectionViewListener set, so row taps open the place
		// panel again.
		directionOwner.listItemHolder.holder.activity.tempFlag = false;
		// dirshowlist gets its clicked image and the other two buttons their plain one; a userType
		// matching none of the four leaves all three as they were.
		if(directionOwner.listItemHolder.holder.activity.normalUser.equals(MapViewActivity.userType)){
			directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked);
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start);
		}else if(directionOwner.listItemHolder.holder.activity.imperialUser.equals(MapViewActivity.userType)){
			directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_imp);
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_imp);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
		}else if(directionOwner.listItemHolder.holder.activity.preferredUser.equals(MapViewActivity.userType)){
			directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_pre);
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_pre);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
		}else if(directionOwner.listItemHolder.holder.activity.classicUser.equals(MapViewActivity.userType)){
			directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_clicked_cla);
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_cla);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
		}
		directionOwner.listItemHolder.holder.activity.mapview.setVisibility(View.GONE);
		// inrel is the view last stored by PlaceItemClickListener or DirectionViewListener.
		directionOwner.listItemHolder.holder.activity.inrel.setVisibility(View.GONE);
		directionOwner.listItemHolder.holder.activity.relative.setVisibility(View.GONE);
		directionOwner.listItemHolder.holder.activity.offlayout.setVisibility(View.GONE);
		directionOwner.listItemHolder.holder.activity.listview.setVisibility(View.VISIBLE);
		// The mode flags are checked in the same order as in PlaceItemClickListener, so a row
		// position there indexes the same list shown here. If none is set, listview keeps the
		// adapter it had.
		if(directionOwner.listItemHolder.holder.activity.showlistFlag){
			MapViewActivity.ShowListAdapter showlistAdapter = directionOwner.listItemHolder.holder.activity.new ShowListAdapter(directionOwner.listItemHolder.holder.activity,directionOwner.listItemHolder.holder.activity.PlaceData);
	        directionOwner.listItemHolder.holder.activity.listview.setAdapter(showlistAdapter);
	        showlistAdapter.notifyDataSetChanged();
		}else if(directionOwner.listItemHolder.holder.activity.branchFlag){
			MapViewActivity.BranchListAdapter branchlist = directionOwner.listItemHolder.holder.activity.new BranchListAdapter(directionOwner.listItemHolder.holder.activity,directionOwner.listItemHolder.holder.activity.branchData);
		    directionOwner.listItemHolder.holder.activity.listview.setAdapter(branchlist);
		    branchlist.notifyDataSetChanged();
		}else if(directionOwner.listItemHolder.holder.activity.atmFlag){
			MapViewActivity.AtmListAdapter atmlist = directionOwner.listItemHolder.holder.activity.new AtmListAdapter(directionOwner.listItemHolder.holder.activity,directionOwner.listItemHolder.holder.activity.atmData);
		    directionOwner.listItemHolder.holder.activity.listview.setAdapter(atmlist);
		    atmlist.notifyDataSetChanged();
		}
	}

}
