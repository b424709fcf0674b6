/*
 * Shows one split group's screen, identified by the group id in the launching intent, as a
 * ViewPager holding a timeline fragment and a balance fragment. The toolbar offers refresh, edit
 * and delete. Refresh starts a split-only sync, and when a "sync_complete" broadcast arrives,
 * updatesHandler reloads both fragments and stops their pull-to-refresh spinners. The group's
 * transaction count is loaded in initializeData and reloaded after any child activity returns.
 * Delete uses that count to decide between refusing and asking for confirmation.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.adapters.SplitGroupPagerAdapter;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SplitBalanceFragment;
import com.branevex.fragments.SplitGroupTimelineFragment;
import com.branevex.split.DeleteSplitGroupTask;
import com.branevex.sync.SyncUtils;
import com.branevex.views.SlidingTabLayout;
import com.branevex.whizlib.R;

import java.sql.SQLException;

public class SplitGroupsTimelineActivity extends BaseActivity {
    public static final String TAG = "SplitGrpsTimeActivity";

    public static final int REQUEST_EDIT_GROUP = 1;

    String groupId;
    ProgressBar progress;
    TextView msgText;
    ViewPager groupsPager;
    SplitGroupTimelineFragment splitGroupTimelineFragment;
    SplitBalanceFragment splitBalanceFragment;
    SplitGroupPagerAdapter splitGroupPagerAdapter;
    SlidingTabLayout slidingTabLayout;

    /**
     * Starts at 1 so that deletion is refused until a count has actually been loaded. It also
     * keeps its last value if the count query throws, because initializeData only logs the
     * SQLException.
     */
    int countOfTransactionsForGroup = 1;

    @Override
    public IntentFilter getIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // The base class receives this filter and updatesHandler through the two getters. Only the
        // "sync_complete" action reaches the receiver.
        intentFilter.addAction("sync_complete");
        return intentFilter;
    }

    @Override
    public BroadcastReceiver getUpdatesHandler() {
        return updatesHandler;
    }

    private final android.content.BroadcastReceiver updatesHandler = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Each fragment is refreshed first and then its spinner is cleared, so a
            // pull-to-refresh started from either tab stops once the sync completes.
            splitGroupTimelineFragment.refresh();
            if(splitGroupTimelineFragment.getSwipeRefreshLayout() != null) {
                splitGroupTimelineFragment.getSwipeRefreshLayout().setRefreshing(false);
            }
            splitBalanceFragment.refresh();
            if(splitBalanceFragment.getSwipeRefreshLayout() != null) {
                splitBalanceFragment.getSwipeRefreshLayout().setRefreshing(false);
            }
        }
    };


    @Override
    protected void initContentView() {
        setContentView(R.layout.split_groups_timeline);
    }

    @Override
    public void initializeView() {

    }

    @Override
    protected void initializeData() {
        try {
            countOfTransactionsForGroup = DaoFactory.getSplitTransactionDataDao(getConnection()).getCountOfTransactionsBetweenDates(groupId, -1, -1);
        } catch (SQLException e) {
            Log.e(TAG, "", e);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads data for any request code and any result code, including a cancelled edit, so
        // the delete check sees the current transaction count.
        super.onActivityResult(requestCode, resultCode, data);
        // Refresh the activity view with the new data
        initializeDataAsync();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progress = (ProgressBar) findViewById(R.id.msgProgressBar);
        msgText = (TextView) findViewById(R.id.msgText);
        // The launching intent must carry extras. groupId is read here, before the fragments are
        // built, because they receive it as an argument.
        groupId = getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_ID");
        String groupName = getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_NAME");
        if(groupName != null) {
            setTitle(groupName);
        }else{
            setTitle("Statement");
        }

        groupsPager = (ViewPager) findViewById(R.id.groups_pager);
        if(groupsPager != null){
            splitGroupTimelineFragment = new SplitGroupTimelineFragment();
            splitBalanceFragment = new SplitBalanceFragment();
            // Both fragments get the same Bundle instance, so both query the same group id.
            Bundle splitGroupBundle = new Bundle();
            splitGroupBundle.putString("PROPERTY_SPLIT_GROUP_ID", groupId);
            splitGroupTimelineFragment.setArguments(splitGroupBundle);
            splitBalanceFragment.setArguments(splitGroupBundle);
            splitGroupPagerAdapter = new SplitGroupPagerAdapter(getSupportFragmentManager(), splitGroupTimelineFragment, splitBalanceFragment);
            groupsPager.setAdapter(splitGroupPagerAdapter);

            slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
            // Binds the tab strip to the pager after the adapter is set, so the tabs can take
            // their pages from that adapter.
            slidingTabLayout.setViewPager(groupsPager);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean createdOpts = super.onCreateOptionsMenu(menu);

        return createdOpts;
    }

    @Override
    protected boolean showRefresh() {

        // The refresh action is hidden only when AppConfig.hideSplitRefresh is set.
        if (AppConfig.hideSplitRefresh) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isHomeEnabled() {
        return super.isHomeEnabled();
    }

    @Override
    public boolean isDeleteEnabled() {
        return true;
    }

    @Override
    public boolean isEditEnabled() {
        return true;
    }

    @Override
    protected boolean onDeleteMenuItemClicked() {
        // Any positive count blocks deletion with an info-only dialog. For example, a count of 3
        // shows the refusal, and only a count of 0 reaches the Yes/No confirmation.
        if(countOfTransactionsForGroup > 0 ){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.setMessage("You may not delete this group as there are pending transactions between the group members.").setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog dialog = builder.setMessage("Are you sure you want to delete this group?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The task receives msgText and progress so it can show its status in this
                    // screen's views while it deletes the group.
                    DeleteSplitGroupTask deleteSplitGroupTask = new DeleteSplitGroupTask(SplitGroupsTimelineActivity.this,
                            getConnection(), msgText, progress, groupId);
                    deleteSplitGroupTask.execute();
                    dialog.dismiss();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
        // Returns true in both branches so the menu click is always consumed, whatever the user
        // picks in the dialog.
        return true;
    }

    @Override
    protected boolean onEditMenuItemClicked() {
        Intent intent = new Intent(SplitGroupsTimelineActivity.this, CreateGroupActivity.class);
        // The false flag opens CreateGroupActivity in edit mode for this group rather than
        // creating a new one. The result comes back through onActivityResult, which reloads the
        // count.
        intent.putExtra("PROPERTY_NEW_GROUP_CREATION", false);
        intent.putExtra("PROPERTY_SPLIT_GROUP_ID", groupId);
        SplitGroupsTimelineActivity.this.startActivityForResult(intent, REQUEST_EDIT_GROUP);
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onRefreshClicked() {
        Bundle params = new Bundle();
        params.putString("source", "Toolbar");
        logEvent("Split Refresh", params);
        // Only starts the sync. The fragments refresh later, when a "sync_complete" broadcast
        // reaches updatesHandler.
        SyncUtils.TriggerSyncSplitDataOnly(this);
        Toast.makeText(SplitGroupsTimelineActivity.this, "Syncing split transactions",
                Toast.LENGTH_LONG).show();
    }
}
