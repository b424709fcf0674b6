package com.jalvovik.hdfc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The locator's radius screen: the radius (1 to 50 km) is kept in metres as "radius" in the
 * "settings" preferences that MapViewActivity reads. Save reopens the map on the last searched
 * place ("lastlocation"), or on the current location.
 */
public class SettingsActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static final int MAX_KM = 50;
	private SharedPreferences settingPref;
	private SeekBar radiusBar;
	private TextView radiusText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hdfc_settings);
		settingPref = getSharedPreferences("settings", 0);
		// the same rounding as the map: whole kilometres, 5 when nothing is set
		int km = Math.round(settingPref.getInt("radius", 100) / 1000f);
		if (km == 0) {
			km = 5;
		}
		radiusText = (TextView) findViewById(R.id.hdfc_radius_text);
		radiusBar = (SeekBar) findViewById(R.id.hdfc_radius_bar);
		radiusBar.setMax(MAX_KM - 1);
		radiusBar.setOnSeekBarChangeListener(this);
		radiusBar.setProgress(Math.min(km, MAX_KM) - 1);
		onProgressChanged(radiusBar, radiusBar.getProgress(), false);
		findViewById(R.id.hdfc_radius_save).setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		radiusText.setText("Search radius: " + (progress + 1) + " km");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		int km = radiusBar.getProgress() + 1;
		settingPref.edit().putInt("radius", km * 1000).commit();
		String last = getIntent().getStringExtra("lastlocation");
		Intent map = new Intent(this, MapViewActivity.class);
		map.putExtra("nameParam", MapViewActivity.userType);
		if (last == null || last.length() == 0 || last.equalsIgnoreCase("My Location")) {
			map.putExtra("gpsFlag", true);
		} else {
			map.putExtra("area", last);
			map.putExtra("manFlag", true);
			map.putExtra("setting", true);
			map.putExtra("radius", String.valueOf(km));
		}
		map.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(map);
		finish();
	}
}
