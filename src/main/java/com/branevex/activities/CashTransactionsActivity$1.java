package com.branevex.activities;

import android.os.Bundle;
import android.view.View;

import com.branevex.fragments.CashTransactionsFragment;
import com.branevex.utils.DateUtils2;
import com.branevex.utils.PeriodUtils;
import com.branevex.views.BottomReachedListener;
import com.branevex.whizlib.R;

// Appends the previous period's transactions when the list is scrolled to the bottom
class CashTransactionsActivity$1  implements BottomReachedListener {
	final CashTransactionsActivity activity;

	CashTransactionsActivity$1(final CashTransactionsActivity activity) {
		this.activity = activity;

	}

	@Override
	public void onBottomReached(boolean lastItemVisible) {
		// Only callbacks reporting the last item visible act, and the pull hint is hidden from
		// then on.
		if (lastItemVisible) {
			activity.pullToUpdateLayout.setVisibility(View.GONE);
			if (!activity.timePeriodList.isEmpty()) {
				// currentPeriod moves back even when no fragment is added. Once it is before the
				// first period it stays there, so later scrolls add nothing.
				activity.currentPeriod = DateUtils2.addDays(activity.currentPeriod, -1);
				if (!activity.currentPeriod.before(activity.timePeriodList.get(0))) {
					activity.currentPeriod = PeriodUtils.getPeriodStart(activity.periodType, activity.currentPeriod);
					Bundle bundle = new Bundle();
					bundle.putString("filter", activity.filter);
					bundle.putString("period_type", activity.periodType);
					bundle.putLong("beg_date", activity.currentPeriod.getTime());
					bundle.putLong("end_date", PeriodUtils.getPeriodEnd(activity.periodType, activity.currentPeriod).getTime());
					// Unlike the first fragment, appended ones carry the filter and hide their
					// header.
					bundle.putBoolean("show_header", false);
					CashTransactionsFragment fragment = new CashTransactionsFragment();
					fragment.setArguments(bundle);
					activity.getSupportFragmentManager().beginTransaction().add(R.id.transactions_fragments_container, fragment).commitAllowingStateLoss();
					// Kept in the list so refreshView also refreshes appended fragments.
					activity.cashTransactionsFragments.add(fragment);
				}
			}
		}
	}
}
