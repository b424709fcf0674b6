/*
 * Runs a two-step split flow inside a single fragment container. If the
 * "SPLIT_PERSONAL_DETAILS_TAKEN" preference is not set, the personal-details fragment is shown
 * first. A successful save of that fragment replaces it with the new-group fragment. The toolbar
 * save action is routed to whichever fragment is currently in the container.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.util.Log;

import com.branevex.Utils;
import com.branevex.fragments.BaseSplitSpendFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.fragments.SplitPersonalDetailsFragment;
import com.branevex.whizlib.R;

public class SplitTransactionActivity extends com.branevex.activities.BaseActivity {
    public static final String TAG = "SplitTxnActivity";
    private int userTransactionId;


    @Override
    protected void initContentView() {
        setContentView(R.layout.split_expenses);
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        userTransactionId = extras.getInt("USER_TRANSACTION_ID");

        // The preference defaults to false, so on first use the details step is shown.
        if(!Utils.getBoolean(this, "SPLIT_PERSONAL_DETAILS_TAKEN", false)) {
            setTitle("Name/Phone Update");
            SplitPersonalDetailsFragment fragment = new SplitPersonalDetailsFragment();
            // Skipped on recreation because the fragment manager restores the existing fragment,
            // and adding another would stack a duplicate in the container.
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.split_fragment_container, fragment).commit();
        }else {
            setTitle("Split this Spend");
            SplitNewGroupFragment fragment = new SplitNewGroupFragment();
            if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.split_fragment_container, fragment).commit();
        }
        setSaveEnabled(true);
    }

    @Override
    protected boolean onSaveMenuItemClicked() {
        Log.d(TAG, "onSaveMenuItemClicked");
        // The cast requires the container to hold a BaseSplitSpendFragment, which both fragments
        // added by this activity must be.
        BaseSplitSpendFragment fragment = (BaseSplitSpendFragment) getSupportFragmentManager().findFragmentById(R.id.split_fragment_container);
        if(fragment instanceof SplitPersonalDetailsFragment){
            boolean saveSuccess = fragment.save();
            if(saveSuccess){
                setTitle("Split this Spend");
                SplitNewGroupFragment newFrag = new SplitNewGroupFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.split_fragment_container, newFrag).commit();
            }

            // Returns true even when the details save fails, so the click is consumed and the user
            // stays on the details step.
            return true;
        }else{
            return fragment.save();
        }
    }
}
