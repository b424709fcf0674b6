/*
 * Brings stored data up to the running app version by running one patcher class per version step,
 * found by name and given the caller's context, connection, user and listener, then stores the app
 * version.
 */
package com.branevex.patch;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.model.User;

public class PatchManager {

    public static final String TAG = "PatchManager";

    public static void applyPatches(Context context, ConnectionSource cS, User user, BasePatcher.OnProgressUpdateListener listener) {
        int appVersion = Utils.getAppVersion(context);
        // without a stored version, patching starts at version 3
        int patchVersion = Utils.getInt(context, "moneyview.version", 3);
        // The upgraded flag is set only when at least one step is pending.
        if (patchVersion < appVersion) {
            Utils.putBoolean(context, "moneyview.upgraded", true);
        }
        // Steps run from the stored version up to one below the app version: stored 8 and app 11
        // run PatcherV8, PatcherV9 and PatcherV10.
        for (int index = patchVersion; index < appVersion; index++) {
            try {
                BasePatcher patcher = getPatcher(context, cS, user, index, listener);
                if (patcher != null) {
                    patcher.apply();
                }
            } catch (Exception e) {
                // A thrown exception stops the remaining steps, yet the app version is still
                // stored below, so those steps do not run on a later launch either.
                break;
            }
        }
        Utils.putInt(context, "moneyview.version", appVersion);
    }

    public static BasePatcher getPatcher(Context context, ConnectionSource cS, User user, int version, BasePatcher.OnProgressUpdateListener listener) {
        try {
            // The class needs a public no-argument constructor; a missing class or one that is not
            // a BasePatcher gives null and that step is skipped.
            Class<?> c = Class.forName("com.branevex.patch.PatcherV" + version);
            Object instance = c.newInstance();
            if (instance instanceof BasePatcher) {
                BasePatcher patcher = (BasePatcher) instance;
                patcher.setContext(context);
                patcher.setConnection(cS);
                patcher.setUser(user);
                patcher.setOnProgressUpdateListener(listener);
                return (BasePatcher) instance;
            }
            else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }
}
