/*
 * Loads the activity's data off the main thread and then builds its views. The progress bar is
 * shown before the work starts. The data, plus the account filter when a right drawer exists, load
 * in the background, and the UI is then set up in a fixed order.
 */
package com.branevex.activities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.branevex.filter.AccountFilter;

class BaseActivity$ActivityAsyncTask extends AsyncTask<Void, Void, Void> {
    final BaseActivity activity;

    BaseActivity$ActivityAsyncTask(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    protected Void doInBackground(Void params[]) {
        if (activity.drawerRight != null) {
            // The filter is loaded only for screens that have a filter drawer, and the loaded
            // value is written to the log.
            AccountFilter accountfilter = AccountFilter.load(activity.context);
            Log.i("WhizLib", (new StringBuilder()).append("Async Setup: ").append(accountfilter).toString());
        }
        activity.initializeData();
        return null;
    }

    protected void onPostExecute(Void result) {
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.GONE);
        }
        // On the main thread, after initializeData has finished, the filter drawer and filter
        // state are refreshed before initializeView runs, and the drawer items are set up after
        // it.
        activity.refreshFilterDrawerActions();
        activity.refreshFilterState();
        activity.initializeView();
        activity.setupDrawerItems();
        activity.displayMessageMgr.displayMessages();
        // Clears the activity's reference to this task once its UI work is done.
        activity.asyncTask = null;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (activity.progressBar != null) {
            activity.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
