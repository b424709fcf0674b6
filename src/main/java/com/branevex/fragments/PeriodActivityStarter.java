package com.branevex.fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Date;

/** Opens a screen of the app for a fragment's period (period_type, beg_date, end_date). */
final class PeriodActivityStarter {

    private PeriodActivityStarter() {
    }

    static void start(Fragment fragment, Class<?> activity, String periodType, Date begDate, Date endDate, String source) {
        if (fragment.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(fragment.getActivity(), activity);
        intent.putExtra("period_type", periodType);
        intent.putExtra("beg_date", begDate.getTime());
        intent.putExtra("end_date", endDate.getTime());
        intent.putExtra("source", source);
        fragment.startActivity(intent);
    }
}
