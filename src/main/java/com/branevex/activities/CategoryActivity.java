/*
 * Screen that hosts a single CategoryFragment for the current period, with showTopOnly false and
 * from_category_activity true. Back presses go to the fragment first, and refreshView forwards to
 * it.
 */
package com.branevex.activities;

import android.os.Bundle;

import com.branevex.fragments.CategoryFragment;
import com.branevex.whizlib.R;

public class CategoryActivity extends BaseActivity {

    private CategoryFragment categoryFragment;


    @Override
    public String getScreenName() {
        return "Category View";
    }


    @Override
    protected void initContentView() {
        setContentView(R.layout.category_view);
    }

    @Override
    public void onBackPressed() {
        // If the fragment returns false, it has consumed the back press; a true result, or no
        // fragment at all, lets the activity handle it.
        if ( (this.categoryFragment == null) || (this.categoryFragment.handleBackPressed()) ) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        this.categoryFragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("showTopOnly", false);
        bundle.putString("period_type", this.periodType);
        bundle.putLong("beg_date", this.begDate.getTime());
        bundle.putLong("end_date", this.endDate.getTime());
        bundle.putBoolean("from_category_activity", true);

        this.categoryFragment.setArguments(bundle);
        // replace, not add, leaves only this fragment in the container even when onCreate runs
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.category_fragment_container, this.categoryFragment).commit();
        // initializeView runs after the fragment is queued; the commit itself is carried out
        // later.
        initializeView();
        setTitle(R.string.spend_category_title);
    }


    @Override
    public void refreshView()
    {
        if (this.categoryFragment != null)
            this.categoryFragment.refresh();
    }


    @Override
    protected boolean showActionViewFilter() {
        return true;
    }

}
