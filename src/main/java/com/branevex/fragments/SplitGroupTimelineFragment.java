/*
 * Builds a group's expense timeline out of monthly child fragments. loadData looks up the current
 * user and the group's latest and earliest transaction dates. refreshView uses the latest date to
 * start the timeline at that month, or shows the no-data layout when there is no date.
 * createTxnFragment counts the transactions in a date range and only when that count is positive
 * adds a SplitGroupMonthlyTimelineFragment for it, or uses it to replace the container's contents.
 * It records each child in monthlyFragments, and refreshView compares against the first of these
 * to decide whether to start over. onCreateView wires up the scroll, swipe and add listeners.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransaction;
import com.branevex.utils.DateUtils;
import com.branevex.views.CustomScrollView;
import com.branevex.whizlib.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplitGroupTimelineFragment extends BaseFragment {
    CustomScrollView scrollView;
    String groupId;
    List<SplitGroupMonthlyTimelineFragment> monthlyFragments = new ArrayList<SplitGroupMonthlyTimelineFragment>();
    List<String> monthKeys = new ArrayList<String>();
    List<ArrayList<SplitTransaction>> monthlyTransactions = new ArrayList<ArrayList<SplitTransaction>>();
    Contact me;
    LinearLayout monthlyFragmentsContainer;
    LinearLayout pullToUpdateLayout;
    /**
     * -1 means no date is known. refreshView treats a latestTxnDate of -1 as a group with no data.
     */
    private long latestTxnDate = -1;
    long earliestTxnDate = -1;
    RelativeLayout noDataLayout;
    FloatingActionButton addButton;

    /**
     * date and date2 bound the count query, and only date is passed on to the child. b true
     * replaces everything in the container, while false appends below it. A count of 0, or -1 for
     * a missing DAO or an SQLException, creates nothing and leaves pullToUpdateLayout as it was.
     */
    final void createTxnFragment(final Date date, final Date date2, final String group_id, final boolean b) {
        Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.createTxnFragment(Date begDate, Date endDate, String splitGroupId, boolean replaceFragment), latestTxnDate:" + this.latestTxnDate);
        int countOfTransactionsBetweenDates;
        try {
            // The DAO is created on first use and stored in the shared field, so loadData and this
            // method reuse one instance.
            if (this.splitTransactionDataDao == null) {
                this.splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
            }
            if (this.splitTransactionDataDao != null) {
                countOfTransactionsBetweenDates = this.splitTransactionDataDao.getCountOfTransactionsBetweenDates(group_id, date.getTime(), date2.getTime());
            } else {
                countOfTransactionsBetweenDates = -1;
            }
        }
        catch (SQLException ex) {
            countOfTransactionsBetweenDates = -1;
        }
        if (countOfTransactionsBetweenDates > 0) {
            final Bundle arguments = new Bundle();
            arguments.putLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE", date.getTime());
            arguments.putString("PROPERTY_SPLIT_GROUP_ID", group_id);
            final SplitGroupMonthlyTimelineFragment splitGroupMonthlyTimelineFragment = new SplitGroupMonthlyTimelineFragment();
            splitGroupMonthlyTimelineFragment.setArguments(arguments);
            if (b) {
                this.getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.groupMonthlyTimelineFragmentsContainer, splitGroupMonthlyTimelineFragment)
                        .commit();
            }
            else {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.groupMonthlyTimelineFragmentsContainer, splitGroupMonthlyTimelineFragment)
                        .commit();
            }
            // Children are recorded in creation order, and refreshView reads the begin date of the
            // first one.
            this.monthlyFragments.add(splitGroupMonthlyTimelineFragment);
            // The pull-to-update bar stays hidden once the earliest transaction's month has been reached
            if (this.earliestTxnDate == -1L || date.getTime() <= this.earliestTxnDate) {
                this.pullToUpdateLayout.setVisibility(View.GONE);
                return;
            }
            // Otherwise the earliest transaction falls before this month's start, so the bar is
            // shown using the slide-up animation stretched to 1000 ms.
            final Animation loadAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.slide_up);
            loadAnimation.setDuration(1000L);
            this.pullToUpdateLayout.startAnimation(loadAnimation);
            this.pullToUpdateLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by loadData and createTxnFragment. Each fills it lazily from the current connection.
     */
    SplitTransactionDataDao splitTransactionDataDao = null;

    @Override
    protected final void loadData() {
        Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.initializeData, latestTxnDate:" + this.latestTxnDate);
        try {
            DaoFactory.getSplitTransactionDao(getConnection());
            if (this.splitTransactionDataDao == null) {
                this.splitTransactionDataDao = DaoFactory.getSplitTransactionDataDao(getConnection());
            }
            // The current user's contact, looked up again on every load.
            me = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
            this.monthKeys.clear();
            this.monthlyTransactions.clear();
            // The latest date is queried on every load; the earliest only while still -1, so
            // later loads reuse the value found first.
            if (this.groupId != null) {
                this.latestTxnDate = this.splitTransactionDataDao.getLatestTransactionDateByGroupId(this.groupId);
            }
            if (this.groupId != null && this.earliestTxnDate == -1L) {
                this.earliestTxnDate = this.splitTransactionDataDao.getEarliestTransactionDateByGroupId(this.groupId);
            }
        }
        catch (SQLException ex) {
            Log.e("BaseFragment", "", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result, whatever its request or result code, triggers refresh().
        refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = LayoutInflater.from(this.getActivity()).inflate(R.layout.split_fragment_groups_timeline, container, false);
        groupId = getArguments().getString("PROPERTY_SPLIT_GROUP_ID");
        scrollView = (CustomScrollView) fragment.findViewById(R.id.transactions_scroll);
        monthlyFragmentsContainer = (LinearLayout) fragment.findViewById(R.id.groupMonthlyTimelineFragmentsContainer);
        pullToUpdateLayout = (LinearLayout) fragment.findViewById(R.id.pull_to_update_layout);
        setSwipeRefreshLayout((SwipeRefreshLayout) fragment.findViewById(R.id.swipe));
        // Swipe refresh starts disabled, even though its refresh listener is attached on the next
        // line.
        getSwipeRefreshLayout().setEnabled(false);
        getSwipeRefreshLayout().setOnRefreshListener(new TimelineRefreshListener(this));
        scrollView.setBottomListener(new TimelineScrollListener(this));
        // Hidden at first. Only createTxnFragment shows it, and only after it has added a month
        // that still has older data before it.
        pullToUpdateLayout.setVisibility(View.GONE);
        noDataLayout = (RelativeLayout) fragment.findViewById(R.id.no_data_layout);
        addButton = (FloatingActionButton) fragment.findViewById(R.id.add_button);
        addButton.setOnClickListener(new TimelineAddClickListener(this));
        return fragment;
    }

    @Override
    public final void refreshView() {
        Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.refreshView, latestTxnDate:" + this.latestTxnDate);
        // A latest month newer than the first one shown (e.g. an expense just added) starts the
        // timeline again from that month.
        if (this.monthlyFragments.size() > 0 && this.latestTxnDate != -1L && DateUtils.startOfMonth(new Date(this.latestTxnDate)).getTime()
                > this.monthlyFragments.get(0).getArguments().getLong("PROPERTY_SPLIT_PERIOD_BEGIN_DATE")) {
            this.monthlyFragments.clear();
        }
        // Only the latest month is created here. This runs on the first refresh or after the list
        // was cleared above.
        if (this.monthlyFragments.size() == 0) {
            Log.d("BaseFragment", "Entered SplitGroupTimelineFragment.createTxnFragment(), latestTxnDate:" + this.latestTxnDate);
            if (this.latestTxnDate != -1L) {
                begDate = DateUtils.startOfMonth(new Date(this.latestTxnDate));
                endDate = DateUtils.endOfMonth(new Date(this.latestTxnDate));

                // replace removes every fragment currently added to the container, so the old
                // months disappear along with the cleared list.
                this.createTxnFragment(begDate, endDate, groupId, true);
                // Hidden whenever a latest date exists, even if createTxnFragment then adds no
                // child because its count was 0 or the lookup failed.
                this.noDataLayout.setVisibility(View.GONE);
            } else {
                this.noDataLayout.setVisibility(View.VISIBLE);
            }
        }

        if (scrollView != null) {
            // Runs on every refreshView, attaching a new TimelineScrollResetListener each time.
            scrollView.setBottomThreshold(0);
            scrollView.setScrollTopListener(new TimelineScrollResetListener(this));
        }
    }
}
