/*
 * Focus listener for the category search view that hands the action bar to search while it has
 * focus and restores it afterwards.
 */
package com.branevex.activities;

import android.view.View;

class BaseActivity$40 implements View.OnFocusChangeListener {
    BaseActivity$40(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    @Override
    public void onFocusChange(View view, boolean focus) {
        if ((focus)) {
            // On gaining focus the view-type item and title are hidden to make room for the search
            // field.
            activity.categoryViewTypeItem.setVisible(false);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            activity.categoryViewTypeItem.setVisible(true);
            // On losing focus the search view is also collapsed back to its icon.
            activity.categorySearchView.setIconified(true);
            activity.getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

}
