package com.branevex.activities;

import android.app.SearchManager;

/**
 * Search-cancel listener that restores the category view-type item and collapses the category
 * search view to its icon.
 */
class BaseActivity$41 implements SearchManager.OnCancelListener {
    BaseActivity$41(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    public void onCancel() {
        activity.categoryViewTypeItem.setVisible(true);
        activity.categorySearchView.setIconified(true);
    }

}
