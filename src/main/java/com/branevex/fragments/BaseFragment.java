package com.branevex.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.j256.ormlite.support.ConnectionSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.dialog.ConnectionDialogFragment;
import com.branevex.exceptions.FragmentException;
import com.branevex.utils.DateUtils;
import com.branevex.utils.PeriodUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base of the app's fragments. It reads the period from the arguments ("period_type", "beg_date",
 * "end_date", as BaseActivity reads its extras), holds a database helper for its lifetime, and
 * loads its data the way BaseActivity does: each time it resumes, and on refresh(), loadData()
 * runs on a background thread and refreshView() then draws on the UI thread, with loadingBar
 * shown meanwhile. Subclasses override the hooks loadData, refreshView, resetData and
 * getTabLabel.
 */
public abstract class BaseFragment extends Fragment {

    /** Key of the current month in preference names, e.g. "Mar 2024". */
    protected static final SimpleDateFormat keyDateFormat = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);

    protected String periodType;
    protected Date begDate;
    protected Date endDate;

    /** Shown while a load runs, when a subclass sets it. */
    protected View loadingBar;
    protected DisplayImageOptions imageOptions;

    private SwipeRefreshLayout swipeRefreshLayout;
    private volatile DataHelper helper;
    private volatile boolean destroyed;
    private DataLoadTask loadTask;
    private volatile boolean resetBeforeLoad;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        destroyed = false;
        final PeriodUtils defaultPeriod = PeriodUtils.defaultPeriod();
        final Bundle args = getArguments();
        periodType = args != null && args.containsKey("period_type") ? args.getString("period_type") : defaultPeriod.getPeriodType();
        if (args != null && args.containsKey("beg_date")) {
            begDate = new Date(args.getLong("beg_date"));
        } else {
            begDate = PeriodUtils.getPeriodStart(periodType, new Date());
        }
        if (args != null && args.containsKey("end_date")) {
            endDate = new Date(args.getLong("end_date"));
        } else {
            endDate = PeriodUtils.getPeriodEnd(periodType, begDate);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A load still running is dropped; the next resume starts a new one.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroy() {
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            helper = null;
        }
        destroyed = true;
        super.onDestroy();
    }

    private void startLoad() {
        if (loadTask == null) {
            loadTask = new DataLoadTask();
            // One load at a time: a cancelled load still runs to its end, and the next one waits.
            loadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    /** Drops what was loaded and loads it again. */
    public void refresh() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // The next load resets first, after a cancelled load that still runs has ended.
        resetBeforeLoad = true;
        if (isResumed()) {
            startLoad();
        }
    }

    /** Shows the period that starts at date (of the same period type) and loads it. */
    public void loadPeriod(final Date date) {
        begDate = PeriodUtils.getPeriodStart(periodType, date);
        endDate = PeriodUtils.getPeriodEnd(periodType, begDate);
        refresh();
    }

    /** Loads the data; runs on a background thread, so it must not touch views. */
    protected void loadData() {
    }

    /** Draws what loadData left; runs on the UI thread after each load. */
    public void refreshView() {
    }

    /** Forgets what was loaded, before refresh() loads again; runs off the UI thread, as loadData. */
    protected void resetData() {
    }

    /** Title of this fragment's tab where it is shown in tabs. */
    public String getTabLabel() {
        return null;
    }

    /** False when the fragment used the back press itself. */
    public boolean handleBackPressed() {
        return true;
    }

    public final BaseActivity getBaseActivity() throws FragmentException {
        final Activity activity = getActivity();
        if (activity == null) {
            throw new FragmentException(getClass().getSimpleName() + " is not attached");
        }
        if (!(activity instanceof BaseActivity)) {
            throw new FragmentException(getClass().getSimpleName() + " is hosted by " + activity.getClass().getSimpleName());
        }
        return (BaseActivity) activity;
    }

    /** The database connection, or null when the fragment is detached or destroyed. */
    public final ConnectionSource getConnection() {
        if (helper == null) {
            if (destroyed || getActivity() == null) {
                Log.e("BaseFragment", "no database helper: the fragment is detached or destroyed");
                return null;
            }
            synchronized (this) {
                if (helper == null) {
                    helper = (DataHelper) BraneVexHelperManager.getHelper(getActivity(), BraneVexHelperManager.defaultOpenHelperLoader);
                }
            }
        }
        return helper.getConnectionSource();
    }

    public final SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public final void setSwipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    protected boolean isNetworkAvailable() {
        return getActivity() != null && Utils.isOnline(getActivity());
    }

    protected void showConnectionDialog() {
        new ConnectionDialogFragment().show(getActivity().getSupportFragmentManager(), "connection-dialog");
    }

    /**
     * Sizes a list inside a scrolling screen to the height of all its rows, so that it does not
     * scroll on its own.
     */
    protected final void adjustListViewHeight(final ListView listView) {
        final ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth() : 0,
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            final View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Runs loadData off the UI thread, then refreshView on it, unless the fragment went away
     * meanwhile.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (loadingBar != null) {
                loadingBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Void doInBackground(final Void... params) {
            try {
                if (resetBeforeLoad) {
                    resetBeforeLoad = false;
                    resetData();
                }
                loadData();
            } catch (Exception e) {
                Log.e("BaseFragment", "error loading data of " + BaseFragment.this.getClass().getSimpleName(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            if (loadTask == this) {
                loadTask = null;
            }
            if (loadingBar != null) {
                loadingBar.setVisibility(View.GONE);
            }
            if (getActivity() != null && !isDetached()) {
                refreshView();
            }
        }
    }

    /**
     * Names of periods: "month" gives "Mar 2024", "year" "2024", "day" "05 Mar 2024", "week" and
     * any other range "05 Mar - 11 Mar 2024".
     */
    public static final class PeriodFormatter {

        private PeriodFormatter() {
        }

        public static String format(final Date date) {
            return format("month", date, null);
        }

        public static String format(final String periodType, final Date begDate, final Date endDate) {
            if (begDate == null) {
                return "";
            }
            if ("month".equalsIgnoreCase(periodType)) {
                return new SimpleDateFormat("MMM yyyy", Locale.ENGLISH).format(begDate);
            }
            if ("year".equalsIgnoreCase(periodType)) {
                return new SimpleDateFormat("yyyy", Locale.ENGLISH).format(begDate);
            }
            if ("day".equalsIgnoreCase(periodType) || endDate == null || DateUtils.isSameDate(begDate, endDate)) {
                return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(begDate);
            }
            return new SimpleDateFormat("dd MMM", Locale.ENGLISH).format(begDate) + " - "
                    + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(endDate);
        }

        /**
         * A chart label for the period starting at date: "Mar" (short) or "Mar 24" for a month,
         * "2024" for a year, "05" (short) or "05 Mar" for a day or week.
         */
        public static String formatLabel(final String periodType, final Date date, final boolean shortLabel) {
            if (date == null) {
                return "";
            }
            final String pattern;
            if ("month".equalsIgnoreCase(periodType)) {
                pattern = shortLabel ? "MMM" : "MMM yy";
            } else if ("year".equalsIgnoreCase(periodType)) {
                pattern = "yyyy";
            } else {
                pattern = shortLabel ? "dd" : "dd MMM";
            }
            return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
        }
    }
}
