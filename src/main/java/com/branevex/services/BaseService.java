package com.branevex.services;

import android.app.Service;
import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;

/**
 * Same helper lifecycle as BaseIntentService, but the user is cached for the service's lifetime.
 */
public abstract class BaseService extends Service {

    private static final String TAG = "BaseService";

    volatile DataHelper helper;
    // we use a volatile boolean flag to make sure the helper is not used after being closed
    volatile boolean created = false;
    volatile boolean destroyed = false;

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

    private User user;

    /**
     * Cached after the first lookup that finds a user. A null result or an error leaves it null,
     * so the next call queries again.
     * (Not getUser: Context has a getUser() of its own.)
     */
    public User getCurrentUser() {
        if (user == null) {
            initializeUser();
        }
        return user;
    }

    void initializeUser() {
        try {
            // If no user id is stored, "" is used as the id.
            String userIdStr = Utils.getString(this, "user_id", "");
            user = DaoFactory.getUserDao(getConnection()).queryForId(userIdStr);
            // the stored password is encrypted; decrypt it before handing out the user
            if (user != null) {
                // The cached object holds the decrypted password, so later callers see the same
                // decrypted value.
                String password = user.getPassword();
                password = Utils.decryptPassword(password);
                user.setPassword(password);
            }
        } catch (Exception e) {
            user = null;
            Log.e(TAG, "Error initializing user", e);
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
        super.onDestroy();
        // Release the helper
        releaseHelper();
        destroyed = true;
    }

    /**
     * Close the helper.
     */
    protected void releaseHelper() {
        // Setting the field to null makes getHelper report the destroyed state after this point.
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            Log.i(TAG, this + ": helper " + helper + " was released, set to null");
            helper = null;
        }
    }
}
