package com.jalvovik.hdfc;

import android.view.View;

/**
 * "Change start" in the directions: opens the search box, so another area can be searched and
 * the next route starts there.
 */
class ChangeStartListener implements View.OnClickListener {
	private final DirectionButtonListener directionOwner;

	ChangeStartListener(DirectionButtonListener directionOwner) {
		this.directionOwner = directionOwner;
	}

	@Override
	public void onClick(View v) {
		new EditClickListener(directionOwner.listItemHolder.holder.activity).onClick(v);
	}
}
