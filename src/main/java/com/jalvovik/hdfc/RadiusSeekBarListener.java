package com.jalvovik.hdfc;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The offer search's radius bar: progress is in steps of 100 m. Keeps the radius in metres and in
 * whole kilometres and shows it.
 */
class RadiusSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final AdvancSearchActivity activity;

	RadiusSeekBarListener(AdvancSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.radiusMeters = progress * 100;
		activity.radiusValue = String.valueOf(activity.radiusMeters / 1000);
		TextView radiusText = (TextView) activity.findViewById(R.id.radius);
		radiusText.setText("(" + activity.formatRadius(activity.radiusMeters) + ")");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
