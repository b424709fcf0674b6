package com.branevex.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.AppProperty;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Messages for the user that come down with the app properties (ids starting "display.message.",
 * the text as value). Each is shown once, one per screen load, oldest id first; a flag per id
 * remembers it was shown, and clearing the flags shows them all again.
 */
public class DisplayMessageManager {

    public static final String MESSAGE_PREFIX = "display.message.";
    static final String PREFS_NAME = "display_messages";

    private final Context context;

    public DisplayMessageManager(Context context) {
        this.context = context;
    }

    private SharedPreferences flags() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The messages not shown yet, by id. */
    final List<AppProperty> pendingMessages() {
        List<AppProperty> pending = new ArrayList<AppProperty>();
        ConnectionSource connection = context instanceof BaseActivity ? ((BaseActivity) context).getConnection() : null;
        if (connection == null) {
            return pending;
        }
        try {
            for (AppProperty property : DaoFactory.getAppPropertyDao(connection).queryForAll()) {
                if (property.getId() != null && property.getId().startsWith(MESSAGE_PREFIX)
                        && StringUtils.isNotEmpty(property.getValue())
                        && !flags().getBoolean(property.getId(), false)) {
                    pending.add(property);
                }
            }
        } catch (Exception e) {
            Log.e("DisplayMessageManager", "error reading the messages", e);
        }
        Collections.sort(pending, new java.util.Comparator<AppProperty>() {
            @Override
            public int compare(AppProperty lhs, AppProperty rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });
        return pending;
    }

    /**
     * Shows the next message not shown yet, if there is one, and marks it shown; once no message is
     * in the way, tells the screens so (BROADCAST_ACTION_DISPLAY_MGR: the home screen's tutorial waits for it).
     */
    public void displayMessages() {
        List<AppProperty> pending = pendingMessages();
        if (pending.isEmpty()) {
            done();
            return;
        }
        final AppProperty message = pending.get(0);
        flags().edit().putBoolean(message.getId(), true).commit();
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message.getValue())
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        done();
                    }
                })
                .show();
    }

    private void done() {
        context.sendBroadcast(new Intent(context.getString(R.string.BROADCAST_ACTION_DISPLAY_MGR)));
    }

    /** Forgets which messages were shown. */
    public void clearDisplayFlags() {
        flags().edit().clear().commit();
    }
}
