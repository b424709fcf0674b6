package com.jalvovik.hdfc;

import android.widget.CompoundButton;

/**
 * The EMI box: when checked, the search asks only for offers payable in EMIs on the card.
 */
class EmiCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final AdvancSearchActivity activity;

	EmiCheckedChangeListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.emi = isChecked ? "Y" : "";
	}
}
