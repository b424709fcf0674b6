/*
 * Hosts a ReimbursementTransactionFragment and switches between a reimbursable and a reimbursed
 * view through two listener interfaces set by other code. On API 21 and later the toolbar is flat
 * while the reimbursable view shows, and its saved elevation is restored for the reimbursed view.
 * After the options menu is created, a posted runnable finds the reimbursed menu view and messages
 * a main-looper handler. That handler adds a circle-overlay tutorial step around the view and
 * shows the tutorial on first load.
 */
package com.branevex.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import com.branevex.fragments.ReimbursementTransactionFragment;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.TutorialPosition;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class ReimbursementsActivity extends BaseActivity {

    private static final String PAGE_TITLE = "Reimbursements";
    /**
     * Saved in onCreate before the toolbar is flattened; onShowReimbursed restores it. It stays 0
     * below API 21.
     */
    private float defaultToolbarElevation;
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private CircleOverlayProperties dimens;
    /**
     * Tutorial steps; each handler message can append a step, but the dialog is built only once
     * from this list.
     */
    private List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<>();
    private FloatingActionButton fabAdd;
    View navSettingsIcon;

    private BroadcastReceiver mAddTxnBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("WhizLib", "action_add_txn");
        }
    };

    /**
     * Runs on the main looper, so the view measurements and the dialog happen on the UI thread; it
     * is triggered from onCreateOptionsMenu.
     */
    Handler mTutorialWaiter = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fillUpTutorialScreens(isFirstTimeLoad());
        }
    };

    final void fillUpTutorialScreens(boolean isFirstTime) {
        // Takes the fragment's add button on first use, once the fragment has created it.
        if (fabAdd == null && fragment != null && fragment.addButton != null) {
            fabAdd = fragment.addButton;
        }
        fabAdd.getWidth();
        fabAdd.getHeight();
        fabAdd.getX();
        fabAdd.getY();

        if (navSettingsIcon != null) {
            // The step is centered horizontally on the icon and placed at its top edge: an icon at
            // screen x 900 that is 96 wide gives a center x of 948.
            final int[] coords = new int[2];
            navSettingsIcon.getLocationOnScreen(coords);
            float heightNavIcon = navSettingsIcon.getHeight();
            float widthNavIcon = navSettingsIcon.getWidth();
            dimens = new CircleOverlayProperties(coords[0] + widthNavIcon / 2, coords[1], widthNavIcon, heightNavIcon, Color.parseColor("#D9000000"), "Reimbursed", 50, TutorialPosition.DEFAULT);
            mCircleOverlayProperties.add(dimens);
        }
        showMeSomeTutorial(isFirstTime);
    }

    private void showMeSomeTutorial(boolean isFirstTime) {
        // At most one tutorial dialog per activity instance, and only when isFirstTime is true.
        if (multiViewFocusedDialogFragment == null && isFirstTime) {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this).setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
        }
    }

    @Override
    public void addTxn(View view) {
        // Tags the add-transaction screen with this screen's name as its source.
        Intent addTxnIntent = new Intent(context, AddNeoTransactionActivity.class);
        addTxnIntent.putExtra("source", getScreenName());
        startActivity(addTxnIntent);
    }

    @Override
    public String getScreenName() {
        return PAGE_TITLE;
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.transactions_reimbusements);
    }

    private ReimbursementTransactionFragment fragment;
    private OnShowReimbursableListener reimbursableListener;
    private OnShowReimbursedListener reimbursedListener;


    @Override
    public void onBackPressed() {
        // While the title is "Reimbursed" (case-insensitive), back returns to the reimbursable
        // view and flattens the toolbar instead of leaving; with no reimbursable listener it does
        // nothing.
        if (getSupportActionBar().getTitle().toString().equalsIgnoreCase("Reimbursed")) {
            if (reimbursableListener != null) {
                reimbursableListener.onShowReimbursable();
                if (Build.VERSION.SDK_INT >= 21) {
                    getToolbar().setElevation(0f);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    public void setShowReimbursableListener(OnShowReimbursableListener listener) {
        this.reimbursableListener = listener;
    }

    public void setShowReimbursedListener(OnShowReimbursedListener listener) {
        this.reimbursedListener = listener;
    }

    public interface OnShowReimbursableListener {
        void onShowReimbursable();
    }

    public interface OnShowReimbursedListener {
        void onShowReimbursed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Reimbursements");
        // The fragment reference is kept so fillUpTutorialScreens can reach its add button.
        fragment = new ReimbursementTransactionFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.data_layout, fragment).commit();
        if (Build.VERSION.SDK_INT >= 21) {
            defaultToolbarElevation = getToolbar().getElevation();
            getToolbar().setElevation(0f);
        }
    }

    @Override
    protected boolean onShowReimbursed() {
        // Returns true whether or not a listener is set; elevation is restored only when one is.
        if (reimbursedListener != null) {
            reimbursedListener.onShowReimbursed();
            if (Build.VERSION.SDK_INT >= 21) {
                getToolbar().setElevation(defaultToolbarElevation);
            }

        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Posting defers the lookup until after the menu is inflated, so findViewById can find the
        // reimbursed item's view.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                navSettingsIcon = findViewById(R.id.reimbursed);
                mTutorialWaiter.sendEmptyMessage(0);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
