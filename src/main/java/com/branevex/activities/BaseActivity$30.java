/*
 * Confirm handler for rebuilding bills: it dismisses the dialog, hides the supplied view, logs
 * "Recreate Bills", shows a long toast and sends the NEW_MESSAGES broadcast with reload_bills set.
 */
package com.branevex.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

class BaseActivity$30 implements DialogInterface.OnClickListener {
    BaseActivity$30(com.branevex.activities.BaseActivity activity, View view) {
        super();
        this.activity = activity;
        this.view = view;
    }

    final com.branevex.activities.BaseActivity activity;
    final View view;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissal is guarded, so the handler also works when called directly with a null dialog.
        if ((dialog != null)) {
            dialog.dismiss();
        }
        // The view is optional; with null nothing is hidden and the rest still runs.
        if ((view != null)) {
            view.setVisibility(View.GONE);
        }
        activity.logEvent("Recreate Bills");
        Toast.makeText(activity.context, "Your bills will reload in a few seconds", Toast.LENGTH_LONG).show();
        Log.i("WhizLib", "Sending the New_MESSAGES broadcast...");
        Intent intent = new android.content.Intent("com.branevex.NEW_MESSAGES");
        // reload_bills set to true marks this broadcast as a bill rebuild rather than an ordinary
        // new-message notice.
        intent.putExtra("reload_bills", true);
        activity.context.sendBroadcast(intent);
    }

}
