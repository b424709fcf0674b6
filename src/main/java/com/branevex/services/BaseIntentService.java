package com.branevex.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;

/**
 * Opens a database helper in onCreate and releases it in onDestroy. The flags explain a null
 * helper when one is requested outside that window.
 */
public abstract class BaseIntentService extends IntentService {

    private static final String TAG = "BaseIntentService";
    volatile DataHelper helper;
    // we use a volatile boolean flag to make sure the helper is not used after being closed
    volatile boolean created = false;
    volatile boolean destroyed = false;

    public BaseIntentService(String name) {
        super(name);
    }

    /**
     * Get a connection source for our database.
     */
    public ConnectionSource getConnection() {
        // Null when the helper is unavailable; callers must handle that.
        DataHelper connectionSource = getHelper();
        if (connectionSource != null) {
            return connectionSource.getConnectionSource();
        }
        return null;
    }

    /**
     * Get a helper for this action.
     */
    public DataHelper getHelper() {
        if (helper == null) {
            if (!created) {
                Log.e(TAG, "A call has not been made to onCreate() yet so the helper is null");
            } else if (destroyed) {
                Log.e(TAG, "A call to onDestroy has already been made " +
                        "and the helper cannot be used after that point");
            } else {
                Log.e(TAG, "Helper is null for some unknown reason");
            }
        }
        return helper;
    }

    /**
     * Obtain a new helper from the helper manager.
     */
    protected DataHelper getHelperInternal(Context context) {
        DataHelper newHelper = (DataHelper) BraneVexHelperManager
                .getHelper(context, BraneVexHelperManager.defaultOpenHelperLoader);
        Log.i(TAG, this + ": got new helper " + newHelper + " from BraneVexHelperManager");
        return newHelper;
    }

    /**
     * Queries the database on every call, with no caching, and returns null on any failure.
     * (Not getUser: Context has a getUser() of its own.)
     */
    public User getCurrentUser() {
        return initializeUser();
    }

    User initializeUser() {
        try {
            // If no user id is stored, "" is used as the id.
            String userIdStr = Utils.getString(this, "user_id", "");
            User user = DaoFactory.getUserDao(getConnection()).queryForId(userIdStr);
            // the stored password is encrypted; decrypt it before handing out the user
            if (user != null) {
                String password = user.getPassword();
                password = Utils.decryptPassword(password);
                user.setPassword(password);
            }
            return user;
        } catch (Exception e) {
            Log.e(TAG, "Error initializing user", e);
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // created is set only when a helper is obtained here.
        if (helper == null) {
            helper = getHelperInternal(this);
            created = true;
        }
    }

    @Override
    public void onDestroy() {
        // The helper is released only after IntentService has shut down its worker.
        super.onDestroy();
        // Release the helper
        releaseHelper();
        destroyed = true;
    }

    /**
     * Release the wake lock held for this intent.
     */
    protected void onHandledIntent(Intent intent) {
        if (intent != null) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    /**
     * Close the helper.
     */
    protected void releaseHelper() {
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            Log.i(TAG, this + ": helper " + helper + " was released, set to null");
            helper = null;
        }
    }
}
