package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.branevex.activities.LauncherActivity;
import com.library.hdfclibrary.activities.LibraryMain;
import com.library.hdfclibrary.activities.LibraryMainActivity;
import com.library.hdfclibrary.common.CommonMethods;
import com.library.hdfclibrary.interfaces.ServiceListInterfaceCallBack;
import com.library.hdfclibrary.interfaces.SetCustomerDetailsInterfaceCallBack;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bank app's home: a list of buttons, one per service. The other screens come back here.
 */
public class HDFCBank extends Activity implements View.OnClickListener {
	/** The settings of video banking: base_url, socket_url, truststore and the customer's details (CUSTOMER_KEYS). */
	public static final String VIDEO_SETTINGS = "video_banking";
	static final String[] CUSTOMER_KEYS = { "custId", "customerFirstName", "customerLastName", "customerAccount",
			"deviceToken", "customerMobile", "customerEmail" };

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
		case R.id.hdfc_home_money:
			startActivity(new Intent(this, LauncherActivity.class));
			break;
		case R.id.hdfc_home_video:
			startVideoBanking();
			break;
		default:
			break;
		}
	}

	/** Video banking: the library set up from its settings, the customer registered, the services fetched, then the call screen. */
	private void startVideoBanking() {
		SharedPreferences settings = getSharedPreferences(VIDEO_SETTINGS, MODE_PRIVATE);
		LibraryMain library = new LibraryMain();
		if (!library.initLibrary(settings.getString("base_url", ""), settings.getString("socket_url", ""), "",
				settings.getString("truststore", ""))) {
			Toast.makeText(this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> customer = new HashMap<String, String>();
		for (String key : CUSTOMER_KEYS) {
			customer.put(key, settings.getString(key, ""));
		}
		CommonMethods.setCustomerDetailsInterfaceCallBack = new SetCustomerDetailsInterfaceCallBack() {
			@Override
			public void onCustomerDetailsSetCompleted(String result) {
				if ("success".equals(result)) {
					library.getAllServiceList(HDFCBank.this);
				} else {
					Toast.makeText(HDFCBank.this, R.string.unable_to_connect, Toast.LENGTH_SHORT).show();
				}
			}
		};
		CommonMethods.serviceListInterfaceCallBack = new ServiceListInterfaceCallBack() {
			@Override
			public void onServiceListRetrievalCompleted(ArrayList<String> services) {
				startActivity(new Intent(HDFCBank.this, LibraryMainActivity.class));
			}
		};
		try {
			library.setCustomerDetailsWithHashMap(customer);
		} catch (NullPointerException missing) {
			Toast.makeText(this, missing.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		library.setCustomerDetails(this);
	}
}
