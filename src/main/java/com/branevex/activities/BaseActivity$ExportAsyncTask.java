/*
 * Exports a statement in the background and offers it by email. A toast announces the start, and
 * StatementExporter writes to the activity's fileName off the main thread. On completion, the file
 * is looked up through the activity's storage. If it exists, the user picks an email app;
 * otherwise a failure toast appears.
 */
package com.branevex.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.branevex.utils.StatementExporter;

import java.io.File;

class BaseActivity$ExportAsyncTask extends AsyncTask<Void, Void, Void> {
    final BaseActivity activity;

    BaseActivity$ExportAsyncTask(BaseActivity baseactivity) {
        super();
        activity = baseactivity;
    }

    protected Void doInBackground(Void params[]) {
        // activity.context must be a BaseActivity, or this cast throws ClassCastException.
        StatementExporter.export((BaseActivity) activity.context, activity.fileName);
        return null;
    }

    protected void onPostExecute(Void result) {
        File file = activity.getStorage().getFile(activity.fileName, false);
        // A null or missing file leads to the failure toast instead of the email chooser.
        if (file != null && file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/email");
            intent.putExtra("android.intent.extra.EMAIL", new String[] {
                activity.getCurrentUser().getEmail()
            });
            intent.putExtra("android.intent.extra.SUBJECT", (new StringBuilder()).append("Consolidated statement of your account: ").append(activity.getCurrentUser().getEmail()).toString());
            intent.putExtra("android.intent.extra.TEXT", "Consolidated statement is attached");
            intent.putExtra("android.intent.extra.STREAM", uri);
            // This second setType replaces "text/email", so the intent goes out as message/rfc822.
            intent.setType("message/rfc822");
            // The chooser's result comes back to the activity with request code 1010.
            activity.startActivityForResult(Intent.createChooser(intent, "Email consolidated statement"), 1010);
            return;
        } else {
            Toast.makeText(activity, "Export failed, Please try later.", Toast.LENGTH_LONG).show();
            return;
        }
    }

    protected void onPreExecute() {
        Toast.makeText(activity.context, "Preparing statement...", Toast.LENGTH_LONG).show();
    }
}
