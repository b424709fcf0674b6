package com.branevex.fragments;

import android.app.Activity;
import android.content.Intent;

import com.branevex.activities.SummaryActivity;

/**
 * Ends the no-data flow on SummaryActivity, telling it how the flow ended through a boolean
 * extra (the PROPERTY_NODATA* names that SummaryActivity reads).
 */
final class NoDataSummaryLauncher {

    private NoDataSummaryLauncher() {
    }

    static void finishFlow(Activity activity, String outcomeExtra) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, SummaryActivity.class);
        intent.putExtra(outcomeExtra, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
