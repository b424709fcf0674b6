package com.jalvovik.ui;

import android.view.View;

/**
 * Holds the listeners that the map screen's actions are bound to.
 */
public class ActionBinder {
	private View.OnClickListener cancelListener;

	public void setCancelListener(View.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
	}
}
