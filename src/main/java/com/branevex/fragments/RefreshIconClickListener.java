package com.branevex.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.services.rules.UserBillsRuleEngineService;

/**
 * The refresh icon next to the loan's contact search: reads the phone's contacts again, so a
 * contact added since shows in the suggestions.
 */
final class RefreshIconClickListener implements View.OnClickListener {

    private final LoanDetailsFragment fragment;

    RefreshIconClickListener(LoanDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        final ConnectionSource connection = fragment.getConnection();
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.setMessage("Refreshing contacts...");
        progress.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                UserBillsRuleEngineService.fetchAndSaveContacts(activity, connection, activity.getContentResolver(), null);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
                Toast.makeText(activity, "Contacts refreshed", Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }
}
