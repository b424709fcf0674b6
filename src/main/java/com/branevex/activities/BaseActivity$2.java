/*
 * Long-press listener for the search control: it logs a "Search" event with Action "Clicked", then
 * opens SearchableActivity.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.View;

class BaseActivity$2 implements View.OnLongClickListener {
    BaseActivity$2(com.branevex.activities.BaseActivity activity) {
        super();
        this.activity = activity;
    }

    final com.branevex.activities.BaseActivity activity;
    public boolean onLongClick(android.view.View view) {
        Bundle bundle = new android.os.Bundle();
        bundle.putString("Action", "Clicked");
        activity.logEvent("Search", bundle);
        activity.startBaseActivity(com.branevex.activities.SearchableActivity.class);
        // Returns true so the long press counts as consumed, regardless of startBaseActivity's own
        // result, which is dropped.
        return true;
    }

}
