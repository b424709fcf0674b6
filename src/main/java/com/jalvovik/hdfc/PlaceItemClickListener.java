/*
 * Fills the detail panel for a tapped row of the place list and arms the directions button for it.
 * Three mode flags pick the data list, checked in this order: showlistFlag for the mixed
 * PlaceData, whose rows carry a "type", then branchFlag for branchData, then atmFlag for atmData.
 * Each mode shows or hides the branch-only views, fills text from the row's map, and stores the
 * address in brDest or atmDest. The row's coordinates then feed a new DirectionButtonListener,
 * which leads on to the direction screen.
 */
package com.jalvovik.hdfc;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Item listener holding the MapHolder, through which it and the listeners it creates reach the
 * activity.
 */
class PlaceItemClickListener implements AdapterView.OnItemClickListener {

	/**************************class level declarations*************************************/
	final MapHolder holder;
	/***********************constructor*****************************************************/
	PlaceItemClickListener(MapHolder holder){
		this.holder = holder;
		
	}
	/********************************onItemClick Method**********************************/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// tempFlag is set true by DirectionViewListener when it fills listview with direction rows
		// and cleared by ShowListButtonListener, so taps are ignored in between.
		if(holder.activity.tempFlag){
			return;
		} else {
			holder.activity.flag = true;
			 ImageView btnTextView = (ImageView) holder.activity.findViewById(R.id.btnText);
			RelativeLayout dirLayout = (RelativeLayout)holder.activity.findViewById(R.id.dirrel);
			// Any exception while filling the panel is printed and skipped; the coordinate code
			// after the try still runs.
			try {
				// Showing inrel, innrel and relative and hiding directionrel and offlayout undoes
				// what the direction listeners changed.
				holder.activity.inrel = (LinearLayout)holder.activity.findViewById(R.id.inrel);
				holder.activity.inrel.setVisibility(View.VISIBLE);
				RelativeLayout innerLayout =(RelativeLayout) holder.activity.findViewById(R.id.innrel);
				innerLayout.setVisibility(View.VISIBLE);
				holder.activity.directionrel.setVisibility(View.GONE);
				holder.activity.offlayout.setVisibility(View.GONE);
				holder.activity.relative.setVisibility(View.VISIBLE);
				// Views are looked up again on each tap and stored on the activity, where
				// DirectionButtonListener reads btnDirection and inrel.
				holder.activity.atmfac=(ImageView)holder.activity.findViewById(R.id.atmfac);
				holder.activity.locfac =(ImageView)holder.activity.findViewById(R.id.locfac);
				holder.activity.goldfac = (ImageView)holder.activity.findViewById(R.id.goldfac);
				holder.activity.silverfac =(ImageView)holder.activity.findViewById(R.id.silverfac);
				// The same fontFace is applied to each text view of the panel.
				holder.activity.area= (TextView) holder.activity.findViewById(R.id.area);
			    holder.activity.area.setTypeface(holder.activity.fontFace);
			    holder.activity.num= (TextView) holder.activity.findViewById(R.id.num);
			    holder.activity.num.setTypeface(holder.activity.fontFace);
			    holder.activity.adddetail= (TextView) holder.activity.findViewById(R.id.adddetail);
			    holder.activity.adddetail.setTypeface(holder.activity.fontFace);
			    holder.activity.ifsccode= (TextView) holder.activity.findViewById(R.id.ifsccode);
			    holder.activity.ifsccode.setTypeface(holder.activity.fontFace);
			    holder.activity.weekon= (TextView) holder.activity.findViewById(R.id.weekon);
			    holder.activity.weekon.setTypeface(holder.activity.fontFace);
			    holder.activity.weekend= (TextView) holder.activity.findViewById(R.id.weekend);
			    holder.activity.weekend.setTypeface(holder.activity.fontFace);
				TextView phone= (TextView) holder.activity.findViewById(R.id.phone);
				phone.setTypeface(holder.activity.fontFace);
				TextView ifsc= (TextView) holder.activity.findViewById(R.id.ifsc);
				ifsc.setTypeface(holder.activity.fontFace);
				holder.activity.close= (TextView) holder.activity.findViewById(R.id.close);
				holder.activity.close.setTypeface(holder.activity.fontFace);
				holder.activity.facility= (TextView) holder.activity.findViewById(R.id.facility);
				holder.activity.facility.setTypeface(holder.activity.fontFace);
				holder.activity.tlocker=(TextView) holder.activity.findViewById(R.id.tlocker);
				holder.activity.tlocker.setTypeface(holder.activity.fontFace);
				holder.activity.tgold=(TextView) holder.activity.findViewById(R.id.tgold);
				holder.activity.tgold.setTypeface(holder.activity.fontFace);
				holder.activity.tsilver= (TextView) holder.activity.findViewById(R.id.tsilver);
				holder.activity.tsilver.setTypeface(holder.activity.fontFace);
				holder.activity.tatm=(TextView) holder.activity.findViewById(R.id.tatm);
				holder.activity.tatm.setTypeface(holder.activity.fontFace);
				holder.activity.btnDirection = (ImageView) holder.activity.findViewById(R.id.btnDirection);
				// Once ShowListButtonListener has set hideBtnDirection, the button is not made
				// visible here; after DirectionButtonListener hid it and the list was reopened, it
				// stays gone.
				if(!holder.activity.hideBtnDirection){
					holder.activity.btnDirection.setVisibility(View.VISIBLE);
				}
				holder.activity.showlist.setVisibility(View.GONE);
				// Mixed mode takes precedence: while showlistFlag is set, branchFlag and atmFlag
				// are not read.
				if(holder.activity.showlistFlag){
					// The type test ignores case; a row whose type is neither ATMs nor Branches
					// leaves the panel text and the three Over flags as they were, and a missing
					// type key throws into the outer catch.
					if(holder.activity.PlaceData.get(position).get("type").equalsIgnoreCase("ATMs")){
						// Each handled row leaves exactly one of branchOverFlag and atmOverFlag
						// true; this listener only ever sets offerOverFlag to false.
						holder.activity.branchOverFlag = false;
						holder.activity.atmOverFlag = true;
						holder.activity.offerOverFlag = false;
						holder.activity.area= (TextView) holder.activity.findViewById(R.id.area);
						holder.activity.area.setTypeface(holder.activity.fontFace);
						holder.activity.area.setVisibility(View.VISIBLE);
						holder.activity.area.setText(holder.activity.PlaceData.get(position).get("landmark"));
						holder.activity.adddetail.setText(holder.activity.PlaceData.get(position).get("address"));
						holder.activity.inrel = (LinearLayout)holder.activity.findViewById(R.id.inrel);
						holder.activity.inrel.setVisibility(View.VISIBLE);
						RelativeLayout innrelay =(RelativeLayout) holder.activity.findViewById(R.id.innrel);
						innrelay.setVisibility(View.VISIBLE);
						holder.activity.icon=(ImageView)holder.activity.findViewById(R.id.iconn);
						// In mixed mode an ATM uses the separate atmicon view, so iconn is hidden
						// and its image cleared with resource 0.
						holder.activity.icon.setVisibility(View.GONE);
						holder.activity.icon.invalidate();
						holder.activity.icon.setImageResource(0);
						ImageView atmicon = (ImageView) holder.activity.findViewById(R.id.atmicon);
						atmicon.setVisibility(View.VISIBLE);
						// All branch-only text, facility labels and facility icons are hidden for
						// an ATM.
						holder.activity.num.setVisibility(View.GONE);
						holder.activity.ifsccode.setVisibility(View.GONE);
						holder.activity.weekon.setVisibility(View.GONE);
						holder.activity.weekend.setVisibility(View.GONE);
						phone.setVisibility(View.GONE);
						ifsc.setVisibility(View.GONE);
						holder.activity.close.setVisibility(View.GONE);
						holder.activity.facility.setVisibility(View.GONE);
						holder.activity.tgold.setVisibility(View.GONE);
						holder.activity.tatm.setVisibility(View.GONE);
						holder.activity.tlocker.setVisibility(View.GONE);
						holder.activity.tsilver.setVisibility(View.GONE);
						holder.activity.atmfac.setVisibility(View.GONE);
						holder.activity.locfac.setVisibility(View.GONE);
						holder.activity.goldfac.setVisibility(View.GONE);
						holder.activity.silverfac.setVisibility(View.GONE);
						// The address becomes the ATM destination; branch rows store theirs in
						// brDest instead.
						holder.activity.atmDest = holder.activity.PlaceData.get(position).get("address");
					} else if(holder.activity.PlaceData.get(position).get("type").equalsIgnoreCase("Branches")){
						holder.activity.branchOverFlag = true;
						holder.activity.atmOverFlag = false;
						holder.activity.offerOverFlag = false;
						// In mixed mode the facility flags are not read, so the facility labels
						// and icons keep the visibility they already had.
						holder.activity.num.setVisibility(View.VISIBLE);
						holder.activity.ifsccode.setVisibility(View.VISIBLE);
						holder.activity.weekon.setVisibility(View.VISIBLE);
						holder.activity.weekend.setVisibility(View.VISIBLE);
						phone.setVisibility(View.VISIBLE);
						ifsc.setVisibility(View.VISIBLE);
						holder.activity.close.setVisibility(View.VISIBLE);
						holder.activity.facility.setVisibility(View.VISIBLE);
						
						holder.activity.area= (TextView) holder.activity.findViewById(R.id.area);
						holder.activity.area.setTypeface(holder.activity.fontFace);
						holder.activity.area.setVisibility(View.VISIBLE);
						holder.activity.area.setText(holder.activity.PlaceData.get(position).get("landmark"));
						holder.activity.num.setText(holder.activity.PlaceData.get(position).get("phone"));
						holder.activity.adddetail.setText(holder.activity.PlaceData.get(position).get("address"));
						holder.activity.ifsccode.setText(holder.activity.PlaceData.get(position).get("ifccode"));
						holder.activity.inrel = (LinearLayout)holder.activity.findViewById(R.id.inrel);
						holder.activity.inrel.setVisibility(View.VISIBLE);
						RelativeLayout innrelay =(RelativeLayout) holder.activity.findViewById(R.id.innrel);
						innrelay.setVisibility(View.VISIBLE);
						holder.activity.icon=(ImageView)holder.activity.findViewById(R.id.iconn);
						holder.activity.icon.setVisibility(View.VISIBLE);
						// Branches show branch_icon in iconn and hide atmicon, the reverse of the
						// mixed ATM case.
						holder.activity.icon.setImageResource(R.drawable.branch_icon);
						ImageView atmicon = (ImageView) holder.activity.findViewById(R.id.atmicon);
						atmicon.setVisibility(View.GONE);
						holder.activity.weekon.setText(holder.activity.PlaceData.get(position).get("weekdayInfo"));
						holder.activity.weekend.setText(holder.activity.PlaceData.get(position).get("weekendinfo"));
						holder.activity.brDest = holder.activity.PlaceData.get(position).get("address");
					}
						
				} else if(holder.activity.branchFlag){
						// Branch-only mode sets the same flags and views as the mixed branch case,
						// then also reads the four facility flags.
						holder.activity.branchOverFlag = true;
						holder.activity.atmOverFlag = false;
						holder.activity.offerOverFlag = false;
					holder.activity.num.setVisibility(View.VISIBLE);
					holder.activity.ifsccode.setVisibility(View.VISIBLE);
					holder.activity.weekon.setVisibility(View.VISIBLE);
					holder.activity.weekend.setVisibility(View.VISIBLE);
					phone.setVisibility(View.VISIBLE);
					ifsc.setVisibility(View.VISIBLE);
					holder.activity.close.setVisibility(View.VISIBLE);
					holder.activity.facility.setVisibility(View.VISIBLE);
					try {
						// Each facility is shown, label and icon together, only when its flag
						// equals "Y" ignoring case, e.g. "y" shows it and "N" hides it. A missing
						// key throws into this inner catch, so the facilities checked after it
						// keep their old state while the rest of the panel is still filled.
						if(holder.activity.branchData.get(position).get("atmInfo").equalsIgnoreCase("Y")){
							holder.activity.tatm.setVisibility(View.VISIBLE);
							holder.activity.atmfac.setVisibility(View.VISIBLE);
						}else{
							holder.activity.tatm.setVisibility(View.GONE);
							holder.activity.atmfac.setVisibility(View.GONE);
						}
						
						if(holder.activity.branchData.get(position).get("lockerInfo").equalsIgnoreCase("Y")){
							holder.activity.tlocker.setVisibility(View.VISIBLE);
							holder.activity.locfac.setVisibility(View.VISIBLE);
						}else{
							holder.activity.tlocker.setVisibility(View.GONE);
							holder.activity.locfac.setVisibility(View.GONE);
						}
						
						if(holder.activity.branchData.get(position).get("flggold").equalsIgnoreCase("Y")){
							holder.activity.tgold.setVisibility(View.VISIBLE);
							holder.activity.goldfac.setVisibility(View.VISIBLE);
						}else{
							holder.activity.tgold.setVisibility(View.GONE);
							holder.activity.goldfac.setVisibility(View.GONE);
						}
						
						if(holder.activity.branchData.get(position).get("flgsilver").equalsIgnoreCase("Y")){
							holder.activity.tsilver.setVisibility(View.VISIBLE);
							holder.activity.silverfac.setVisibility(View.VISIBLE);
						}else{
							holder.activity.tsilver.setVisibility(View.GONE);
							holder.activity.silverfac.setVisibility(View.GONE);
						}
					} catch(Exception e){
						e.printStackTrace();
					}
					// Panel text comes from branchData at the tapped position, so position must
					// index that list.
					holder.activity.area= (TextView) holder.activity.findViewById(R.id.area);
					holder.activity.area.setTypeface(holder.activity.fontFace);
					holder.activity.area.setVisibility(View.VISIBLE);
					holder.activity.area.setText(holder.activity.branchData.get(position).get("landmark"));
					holder.activity.num.setText(holder.activity.branchData.get(position).get("phone"));
					holder.activity.adddetail.setText(holder.activity.branchData.get(position).get("address"));
					holder.activity.ifsccode.setText(holder.activity.branchData.get(position).get("ifccode"));				
					holder.activity.icon=(ImageView)holder.activity.findViewById(R.id.iconn);
					holder.activity.icon.setVisibility(View.VISIBLE);
					holder.activity.icon.setImageResource(R.drawable.branch_icon);
					ImageView aticonicon = (ImageView) holder.activity.findViewById(R.id.atmicon);
					aticonicon.setVisibility(View.GONE);
					holder.activity.weekon.setText(holder.activity.branchData.get(position).get("weekdayInfo"));
					holder.activity.weekend.setText(holder.activity.branchData.get(position).get("weekendinfo"));
					holder.activity.brDest = holder.activity.branchData.get(position).get("address");
				}else if(holder.activity.atmFlag){
					holder.activity.branchOverFlag = false;
					holder.activity.atmOverFlag = true;
					holder.activity.offerOverFlag = false;
					holder.activity.num.setVisibility(View.GONE);
					holder.activity.ifsccode.setVisibility(View.GONE);
					holder.activity.weekon.setVisibility(View.GONE);
					holder.activity.weekend.setVisibility(View.GONE);
					phone.setVisibility(View.GONE);
					ifsc.setVisibility(View.GONE);
					holder.activity.close.setVisibility(View.GONE);
					holder.activity.facility.setVisibility(View.GONE);	
					holder.activity.tgold.setVisibility(View.GONE);
					holder.activity.tatm.setVisibility(View.GONE);
					holder.activity.tlocker.setVisibility(View.GONE);
					holder.activity.tsilver.setVisibility(View.GONE);
					holder.activity.atmfac.setVisibility(View.GONE);
					holder.activity.locfac.setVisibility(View.GONE);
					holder.activity.goldfac.setVisibility(View.GONE);
					holder.activity.silverfac.setVisibility(View.GONE);
					holder.activity.area= (TextView) holder.activity.findViewById(R.id.area);
					holder.activity.area.setTypeface(holder.activity.fontFace);
					holder.activity.area.setVisibility(View.VISIBLE);
					holder.activity.area.setText(holder.activity.atmData.get(position).get("landmark"));
					holder.activity.adddetail.setText(holder.activity.atmData.get(position).get("address"));				
					holder.activity.icon=(ImageView)holder.activity.findViewById(R.id.iconn);
					holder.activity.icon.setVisibility(View.VISIBLE);
					holder.activity.icon.setImageResource(R.drawable.atm_icon);
					holder.activity.atmDest = holder.activity.atmData.get(position).get("address");
				}
						
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The coordinates come from the list that filled the panel, at the tapped position.
			// This runs outside the try, so an out-of-range position throws here.
			java.util.List<HashMap<String, String>> shown = holder.activity.showlistFlag ? holder.activity.PlaceData
					: holder.activity.branchFlag ? holder.activity.branchData : holder.activity.atmFlag ? holder.activity.atmData : holder.activity.PlaceData;
			// With none of the three flags set, shown falls back to PlaceData even though no panel
			// text was filled above.
			holder.activity.ClickLat = shown.get(position).get("latitude");
			holder.activity.ClickLon = shown.get(position).get("longitude");
			// The destination is "longitude,latitude", e.g. ClickLon "72.87" and ClickLat "19.07"
			// give "72.87,19.07", matching the start format built in DirectionButtonListener.
			String location = holder.activity.ClickLon+","+holder.activity.ClickLat;
			// A new listener replaces the previous one, so the button routes to the last tapped
			// place.
			holder.activity.btnDirection.setOnClickListener(new DirectionButtonListener(this,location));
			// The list is hidden so the detail panel takes its place.
			holder.activity.listview.setVisibility(View.GONE);
			holder.activity.setShowlistTextviewChangestartUnselected();
		}
		
	}

}
