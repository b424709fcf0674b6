package com.branevex.activities;

import android.app.SearchManager;

/**
 * Search-dismiss listener that restores the category view-type item and collapses the category
 * search view to its icon.
 */
class BaseActivity$42 implements SearchManager.OnDismissListener {
    BaseActivity$42(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    public void onDismiss() {
        activity.categoryViewTypeItem.setVisible(true);
        activity.categorySearchView.setIconified(true);
    }

}
