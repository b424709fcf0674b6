/*
 * Hosts a TrendFragment configured through a Bundle with the view type "trend", the inherited
 * periodType and the begin and end dates as epoch milliseconds. The fragment's period-selection
 * listener is a no-op here, so selections have no effect on this activity.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.branevex.fragments.TrendFragment;
import com.branevex.fragments.TrendSelectListener;
import com.branevex.whizlib.R;

public class TrendActivity extends BaseActivity {

    private TrendFragment trendFragment;

    @Override
    public String getScreenName() {
        return "Trend View";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.trend_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        setupViewComponents();
        setTitle("Trend");
    }

    /**
     * begDate and endDate must be non-null here, because their getTime values are read directly.
     * Each call builds a fresh fragment that replaces whatever the container holds, including a
     * fragment restored after recreation.
     */
    public void setupViewComponents() {
        trendFragment = new TrendFragment();
        final Bundle availableArgs = new Bundle();
        availableArgs.putString("viewType", "trend");
        availableArgs.putString("period_type", periodType);
        availableArgs.putLong("beg_date", begDate.getTime());
        availableArgs.putLong("end_date", endDate.getTime());
        trendFragment.setArguments(availableArgs);

        trendFragment.setPeriodListener(new TrendSelectListener() {
            @Override
            public void onSelect(int selectedPeriodSpend, int selectedPeriodCount) {
            }
        });

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, trendFragment);
        // Unlike commit, this does not throw if the activity's state has already been saved, but
        // the transaction can then be lost when the activity is restored.
        ft.commitAllowingStateLoss();
    }
}
