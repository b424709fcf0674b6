/*
 * Switches the direction screen from map view to text view: it hides the map and place details,
 * shows the route time and distance, marks the text button as selected in the colour set for the
 * current user type, and fills listview with DirectionData rows. It reads showText, ChangeStart
 * and dirshowlist, which DirectionButtonListener looked up before attaching this listener. Setting
 * tempFlag makes PlaceItemClickListener ignore row taps until ShowListButtonListener clears it.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DirectionViewListener implements View.OnClickListener{

	/**
	 * Owner whose place listener gives the path to the activity.
	 */
	final DirectionButtonListener directionOwner;
	
	DirectionViewListener(DirectionButtonListener directionOwner){
		this.directionOwner = directionOwner;
	}

	@Override
	public void onClick(View v) {
		directionOwner.listItemHolder.holder.activity.directionrel.setVisibility(View.VISIBLE);
		directionOwner.listItemHolder.holder.activity.inrel =
				(LinearLayout)directionOwner.listItemHolder.holder.activity.findViewById(R.id.inrel);
		directionOwner.listItemHolder.holder.activity.inrel.setVisibility(View.VISIBLE);
		// innrel is shown with the place panel by PlaceItemClickListener and is hidden here while
		// the route text is shown.
		RelativeLayout innrelay = (RelativeLayout) directionOwner.listItemHolder.holder.activity.findViewById(R.id.innrel);
		innrelay.setVisibility(View.GONE);
		directionOwner.listItemHolder.holder.activity.directionrel.setVisibility(View.VISIBLE);
		directionOwner.listItemHolder.holder.activity.offlayout.setVisibility(View.GONE);
		// The place icon and area name belong to the place panel and are hidden here.
		directionOwner.listItemHolder.holder.activity.icon=
				(ImageView)directionOwner.listItemHolder.holder.activity.findViewById(R.id.iconn);
		directionOwner.listItemHolder.holder.activity.icon.setVisibility(View.GONE);
		directionOwner.listItemHolder.holder.activity.area = 
				(TextView) directionOwner.listItemHolder.holder.activity.findViewById(R.id.area);
		directionOwner.listItemHolder.holder.activity.area.setVisibility(View.GONE);
		 TextView diretiontime= (TextView) directionOwner.listItemHolder.holder.activity.findViewById(R.id.dirtime);
		 diretiontime.setTypeface(directionOwner.listItemHolder.holder.activity.fontFace);
		 diretiontime.setVisibility(View.VISIBLE);
		    TextView time= (TextView) directionOwner.listItemHolder.holder.activity.findViewById(R.id.time);
		    time.setTypeface(directionOwner.listItemHolder.holder.activity.fontFace);
		    time.setVisibility(View.VISIBLE);
		    time.setText(directionOwner.listItemHolder.holder.activity.time);
			TextView dirdist= (TextView) directionOwner.listItemHolder.holder.activity.findViewById(R.id.dirdist);
			dirdist.setTypeface(directionOwner.listItemHolder.holder.activity.fontFace);
			dirdist.setVisibility(View.VISIBLE);
			TextView distance= (TextView) directionOwner.listItemHolder.holder.activity.findViewById(R.id.distance);
			distance.setTypeface(directionOwner.listItemHolder.holder.activity.fontFace);
		    distance.setVisibility(View.VISIBLE);
		    // When distance is null the view keeps its previous text; otherwise it is shown in
		    // upper case, so "12 km" becomes "12 KM".
		    if(directionOwner.listItemHolder.holder.activity.distance!=null){
		    	distance.setText(directionOwner.listItemHolder.holder.activity.distance.toUpperCase());
		    }
		    directionOwner.listItemHolder.holder.activity.relative.setVisibility(View.GONE);
		    directionOwner.listItemHolder.holder.activity.mapview.setVisibility(View.GONE);
		    // Each of the four user types has its own drawables; showText gets its clicked image
		    // while the other two buttons get their plain one. If userType matches none of the
		    // four, all three keep their current backgrounds.
		    if(directionOwner.listItemHolder.holder.activity.normalUser.equals(MapViewActivity.userType)){
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_clicked);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start);
		    	directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
		    }else if(directionOwner.listItemHolder.holder.activity.imperialUser.equals(MapViewActivity.userType)){
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_imp);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
		    	directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
		    }else if(directionOwner.listItemHolder.holder.activity.preferredUser.equals(MapViewActivity.userType)){
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_pre);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
		    	directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
		    }else if(directionOwner.listItemHolder.holder.activity.classicUser.equals(MapViewActivity.userType)){
		    	directionOwner.listItemHolder.holder.activity.showText.setBackgroundResource(R.drawable.text_view_clicked_cla);
		    	directionOwner.listItemHolder.holder.activity.ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
		    	directionOwner.listItemHolder.holder.activity.dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
		    }
		    
		    directionOwner.listItemHolder.holder.activity.listview.setVisibility(View.VISIBLE);
		    try {
		    	// tempFlag is set before the adapter is built, so it stays true even if building
		    	// it throws; the exception is only printed.
		    	directionOwner.listItemHolder.holder.activity.tempFlag = true;
		    	// A new adapter over DirectionData is made on each tap, so the list shows whatever
		    	// that field holds at this moment.
		    	MapViewActivity.DirectionListAdapter directionList = (directionOwner.listItemHolder.holder.activity).new
		    			DirectionListAdapter(directionOwner.listItemHolder.holder.activity,directionOwner.listItemHolder.holder.activity.DirectionData);
				directionOwner.listItemHolder.holder.activity.listview.setAdapter(directionList);
				directionList.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

}
