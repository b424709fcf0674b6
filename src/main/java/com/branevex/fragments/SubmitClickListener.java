package com.branevex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.User;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * Update: makes the chosen email the account's email. The user is saved unsynced, so the next
 * sync sends the change; the dialog shows progress meanwhile and closes when done.
 */
class SubmitClickListener implements View.OnClickListener {

    private final ChangeMVAccountEmailDialog dialog;

    SubmitClickListener(ChangeMVAccountEmailDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        final String email = dialog.selectedEmail;
        final BaseActivity activity = (BaseActivity) dialog.getActivity();
        if (activity == null) {
            return;
        }
        if (StringUtils.isEmpty(email)) {
            Toast.makeText(activity, R.string.select_an_email, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog.inputLayout.setVisibility(View.GONE);
        dialog.progressLayout.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    User user = activity.getCurrentUser();
                    user.setEmail(email);
                    user.setSynced(false);
                    DaoFactory.getUserDao(activity.getConnection()).update(user);
                    Utils.putString(activity, "account_name", email);
                    return true;
                } catch (Exception e) {
                    Log.e("ChangeEmail", "could not change the account email", e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", saved ? "Done" : "Failed");
                activity.logEvent("Change Email", bundle);
                if (saved) {
                    Toast.makeText(activity, activity.getString(R.string.email_changed_to, email), Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                    activity.setupUserInDrawer();
                } else {
                    dialog.progressLayout.setVisibility(View.GONE);
                    dialog.inputLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(activity, R.string.something_went_wrong_contact_support, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }
}
