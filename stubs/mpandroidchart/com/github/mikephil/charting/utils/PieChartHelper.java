// Stand-in for MPAndroidChart (com.github.mikephil.charting, not served by Maven Central):
// this app's additions to the library: how a pie is set up for touching, and the popup that
// names a selected slice.
package com.github.mikephil.charting.utils;

import android.app.Activity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public final class PieChartHelper {

    private PieChartHelper() {
    }

    /**
     * A pie that the user can touch selects slices (telling the listener) and turns; one that
     * can't only shows its slices.
     */
    public static void setup(PieChart chart, boolean touchEnabled, OnChartValueSelectedListener listener,
            boolean rotationEnabled) {
        chart.setDescription("");
        chart.setTouchEnabled(touchEnabled);
        chart.setRotationEnabled(rotationEnabled);
        chart.setOnChartValueSelectedListener(listener);
        chart.setDrawHoleEnabled(true);
    }

    /** Shows the label in the slice's colour near the top of the screen, below the action bar. */
    public static void showValuePopup(Activity activity, int color, String label, int topOffset) {
        if (activity == null) {
            return;
        }
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(color);
        int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        Toast toast = new Toast(activity);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
        toast.show();
    }
}
