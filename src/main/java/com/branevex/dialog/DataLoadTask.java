package com.branevex.dialog;

import android.os.AsyncTask;

/**
 * Runs the dialog's loadData off the UI thread, then onDataLoaded on it while the dialog is still
 * there.
 */
class DataLoadTask extends AsyncTask<Void, Void, Void> {

    private final BaseDialogFragment fragment;

    DataLoadTask(BaseDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        fragment.loadData();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragment.loadTask == this) {
            fragment.loadTask = null;
        }
        if (fragment.getActivity() != null && !fragment.isDetached()) {
            fragment.onDataLoaded();
        }
    }
}
