/*
 * Shows the user's bills in a UserBillDetailsFragment and layers three extras on it. A
 * duplicated-bills banner is shown or hidden from preference flags, and its reload, close and
 * remind-later buttons update those flags. A "com.branevex.NEW_ALERTS" receiver, registered in
 * onResume and unregistered in onPause, refreshes the fragment. A first-run tutorial highlights
 * the add button and the bill-settings toolbar icon. It is built once onCreateOptionsMenu's posted
 * runnable has found that icon and messaged mTutorialWaiter.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.View;

import com.branevex.Utils;
import com.branevex.config.AppConfig;
import com.branevex.fragments.SelectBillerTypeDialog;
import com.branevex.fragments.UserBillDetailsFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialPosition;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserBillDetailsActivity extends BaseActivity {
    /**
     * Runs on the main looper, so the tutorial's view reads happen on the UI thread. Any message
     * builds the tutorial unless bills are hidden.
     */
    Handler mTutorialWaiter = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!AppConfig.hideBills) {
                fillUpTutorialScreens(isFirstTimeLoad());
            }
        }
    };
    private View addNewBillerFAB = null;
    private UserBillDetailsFragment fragment = null;
    private FloatingActionButton fabAdd;
    View navSettingsIcon;

    private final BroadcastReceiver updatesHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshView();
        }
    };

    /**
     * Each call appends steps to mCircleOverlayProperties without clearing it, while
     * showMeSomeTutorial only ever shows one dialog per activity instance. Sizes come from the
     * current layout, so an unmeasured view gives zero width and height.
     */
    final void fillUpTutorialScreens(boolean firstTimeLoad) {
        if(fabAdd == null) {
            fabAdd = (FloatingActionButton) this.findViewById(R.id.add_button);
        }
        float fab_dim_n = fabAdd.getWidth();
        float fab_dim2_n = fabAdd.getHeight();
        float fab_x = fabAdd.getX();
        // The circle is centred on the button, for example x 900 and width 112 give a centre x of
        // 956. getX and getY are relative to the parent view, not the screen.
        float fab_circle_x = fab_x + fab_dim_n / 2;
        float fab_circle_y = fabAdd.getY() + fab_dim2_n / 2;
        CircleOverlayProperties fabCircleOverlay = new CircleOverlayProperties(fab_circle_x, fab_circle_y, fab_dim_n,
                fab_dim2_n, Color.parseColor("#D9000000"), "Add billers\nmobile, utility & others", 50, TutorialPosition.FAB);

        if (navSettingsIcon != null) {
        int[] loc = new int[2];
        navSettingsIcon.getLocationOnScreen(loc);
        float dim_n = navSettingsIcon.getWidth();
        float dim2_n = navSettingsIcon.getHeight();
        // The toolbar icon uses on-screen coordinates, and its circle y is the icon's top edge,
        // not its centre.
        float circle_x_n = loc[0] + dim_n / 2;
        float circle_y_n = loc[1];
            CircleOverlayProperties circleOverlayPropertiesb = new CircleOverlayProperties(circle_x_n, circle_y_n, dim_n,
                    dim2_n, Color.parseColor("#D9000000"), "Manage your bills", 50, TutorialPosition.TOOLBAR_ITEM);
// When the icon was found, its step goes into the list before the add-button step.
mCircleOverlayProperties.add(circleOverlayPropertiesb);
            mCircleOverlayProperties.add(fabCircleOverlay);
            showMeSomeTutorial(firstTimeLoad);
        }else{
            mCircleOverlayProperties.add(fabCircleOverlay);
            showMeSomeTutorial(firstTimeLoad);
        }
    }

    private void showMeSomeTutorial(boolean firstTimeLoad) {
        // Shown at most once per activity instance, and only when firstTimeLoad is true.
        if ((multiViewFocusedDialogFragment == null)&&(firstTimeLoad)) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this)
                    .setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.show(this.getSupportFragmentManager(), "SomeTag");
        }
    }

    private boolean showUserBillsDuplicatedMsg() {
        View msgView = findViewById(R.id.bills_duplicated_msg_container);
        boolean billsDuplicated = Utils.getBoolean(this, "bills.duplicated", false);
        boolean billsDuplicatedHide = Utils.getBoolean(this, "bills.duplicated.hide", false);
        if (billsDuplicated && !billsDuplicatedHide) {
            Date nxtTime = null;
            long lastShownTimestamp = Utils.getLong(this, "bills.duplicated.lsts", 0);
            if (lastShownTimestamp > 0) {
                nxtTime = new Date(lastShownTimestamp);
            }

            // The banner is visible only if it was never snoozed (timestamp 0) or more than one
            // day has passed since the snooze. For example, a snooze at 10:00 keeps it hidden
            // until 10:00 the next day.
            if( nxtTime == null || DateUtils.addDays(nxtTime, 1).before(new Date())){
                if(msgView != null) {
                    msgView.setVisibility(View.VISIBLE);
                    return true;
                }
            }
        }
        // Reached when the flags or the snooze rule suppress the banner, or when the container
        // view is missing. The method then returns false.
        if(msgView != null) {
            msgView.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public String getScreenName() {
        return "Bills View";
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.user_bill_details);
    }

    @Override
    public void initializeView() {
        showUserBillsDuplicatedMsg();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the dialog for reloading the bills.
     * @param view
     */
    public void reloadBills(View view) {
        View msgView = findViewById(R.id.bills_duplicated_msg_container);
        showReloadBillsDialog(msgView);
    }

    /**
     * called whenever he clicks on the close option on the
     * duplicate bills message container.
     * @param view
     */
    public void closeDuplicateBillMsg(final View view) {
        View msgView = findViewById(R.id.bills_duplicated_msg_container);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
        // While this flag is true, the check above hides the banner on every later load.
        Utils.putBoolean(this, "bills.duplicated.hide", true);
    }

    /**
     * called whenever he clicks on the remind later option for the
     * duplicate bills message container
     * @param view
     */
    public void remindLaterForBillReload(View view) {
        View msgView = findViewById(R.id.bills_duplicated_msg_container);
        if (msgView != null) {
            msgView.setVisibility(View.GONE);
        }
        // Stores the current time, which starts the one-day snooze checked in
        // showUserBillsDuplicatedMsg.
        Utils.putLong(this, "bills.duplicated.lsts", System.currentTimeMillis());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    addNewBillerFAB = this.findViewById(R.id.add_button);
        // Hiding bills removes the add button here and also stops mTutorialWaiter from building
        // the tutorial.
        if(AppConfig.hideBills) {
           addNewBillerFAB.setVisibility(View.GONE);
        }

        fragment = new UserBillDetailsFragment();

        // Uses replace with no savedInstanceState check, so a recreated activity swaps in a new
        // fragment over the restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.bills_container, fragment).commit();

        setTitle("Bills & EMIs");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Posting defers the lookup until after onCreateOptionsMenu returns, when the menu item
        // views can exist. navSettingsIcon may still be null, and fillUpTutorialScreens handles
        // that case.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                navSettingsIcon = findViewById(R.id.action_bill_settings);
                mTutorialWaiter.sendEmptyMessage(0);
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(updatesHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PasscodeLockManager.getInstance().getAppLock().onActivityResumed(((Object) this).getClass().getName());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.branevex.NEW_ALERTS");
        // "com.branevex.NEW_ALERTS" refreshes the bills list only while this screen is in the
        // foreground.
        registerReceiver(updatesHandler, filter);
    }

    @Override
    public void refreshView() {
        // fragment is created in onCreate, so this relies on onCreate having run before any alert
        // broadcast or refresh call arrives.
        fragment.refresh();
    }


    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    /**
     * Steps accumulate across calls to fillUpTutorialScreens and are passed to the dialog the one
     * time it is created.
     */
    private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();

    protected boolean showActionViewFilter() {
        return true;
    }
    protected boolean showActionBillsManagement(){
        return true;
    }

    public void addNewBiller(android.view.View view){
        SelectBillerTypeDialog dialog = new SelectBillerTypeDialog();

        Bundle parameters = new Bundle();
        parameters.putString("action", "add_new_biller");
        // The source is this screen's name, "Bills View", passed to the dialog along with the
        // add-new-biller action.
        parameters.putString("source", getScreenName());

        dialog.setArguments(parameters);

        dialog.show(getSupportFragmentManager(), "biller-type-select-dialog");

    }

}
