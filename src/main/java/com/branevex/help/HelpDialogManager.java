package com.branevex.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Locale;

import com.branevex.whizlib.R;

/**
 * Shows the help text of a topic (the string "help_" + topic, e.g. help_budget) in a dialog.
 */
public class HelpDialogManager {

    private static HelpDialogManager instance;

    private HelpDialogManager() {
    }

    public static synchronized HelpDialogManager getInstance() {
        if (instance == null) {
            instance = new HelpDialogManager();
        }
        return instance;
    }

    /** Shows the topic's help over activity; false when there is no help for it. */
    public boolean show(Activity activity, String topic) {
        if (activity == null || topic == null || activity.isFinishing()) {
            return false;
        }
        String name = "help_" + topic.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
        int resId = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
        if (resId == 0) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help)
                .setMessage(resId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        return true;
    }
}
