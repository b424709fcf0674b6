package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bank app's home: a list of buttons, one per service. The other screens come back here.
 */
public class HDFCBank extends Activity implements View.OnClickListener {
	/** The user type that the locator and offer screens pick their look by. */
	String userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdfc_home);
		userType = getResources().getString(R.string.normal_user);
		LinearLayout entries = (LinearLayout) findViewById(R.id.hdfc_home_entries);
		for (int i = 0; i < entries.getChildCount(); i++) {
			entries.getChildAt(i).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hdfc_home_locator:
			Intent locator = new Intent(this, MapViewActivity.class);
			locator.putExtra("nameParam", userType);
			startActivity(locator);
			break;
		case R.id.hdfc_home_offers:
			ShowOffersActivity.userType = userType;
			startActivity(new Intent(this, AdvancSearchActivity.class));
			break;
		default:
			break;
		}
	}
}
