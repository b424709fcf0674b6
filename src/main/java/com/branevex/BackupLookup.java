package com.branevex;

import android.content.Context;

import com.branevex.client.BaseClient;
import com.branevex.db.model.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the account of an email on the server, with the passcode that protects its backups. The
 * answer is the whole user (id, keys, profile) with its latest backup, or carries an error code:
 * 1001 when the passcode is wrong, 1002 when the email has no account. Null when the server could
 * not be reached.
 */
public class BackupLookup {

    private BackupLookup() {
    }

    public static User lookup(Context context, String email, String passcode) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("email", email);
        body.put("passcode", passcode);
        return new BaseClient(context, null).postJson("backups/lookup", body, User.class);
    }
}
