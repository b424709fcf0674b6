/*
 * Base dialog for fragments that need the database. It obtains a DataHelper from
 * BraneVexHelperManager on first use and releases it in onDestroy. It also caches the current
 * user, and it can run a DataLoadTask that starts on resume and is cancelled on pause. Subclasses
 * opt in by returning true from usesLoadTask and by overriding loadData and onDataLoaded.
 */
package com.branevex.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.db.DataHelper;
import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.model.User;

public class BaseDialogFragment extends DialogFragment {

    volatile DataHelper helper;
    /**
     * Reset in onCreate. It lets a later null helper be logged as an error instead of being
     * fetched again.
     */
    volatile boolean helperInitialized = false;
    volatile boolean destroyed = false;
    
    private User user;
    DataLoadTask loadTask;

    /**
     * The helper is fetched only on the first call after onCreate. After that a null helper is
     * only logged, covering both the after-onDestroy case and any other case, and the method
     * returns null.
     */
    public final ConnectionSource getConnectionSource() {
        if (helper == null) {
            if (!helperInitialized) {
                if (helper == null) {
                    helper = (DataHelper) BraneVexHelperManager.getHelper(this.getActivity(), BraneVexHelperManager.defaultOpenHelperLoader);
                    Log.i("BaseDialogFragment", this + ": got new helper " + helper + " from BraneVexHelperManager");
                    helperInitialized = true;
                }
            } else {
                if (destroyed) {
                    Log.e("BaseDialogFragment", "A call to onDestroy has already been made and the helper cannot be used after that point");
                } else {
                    Log.e("BaseDialogFragment", "Helper is null for some unknown reason");
                }
            }
        }
        // Callers receive null when no helper is available.
        return (helper != null ? helper.getConnectionSource() : null);
    }

    protected boolean usesLoadTask() {
        return false;
    }

    protected void loadData() {

    }

    public void onDataLoaded() {

    }

    /**
     * The user is cached only once a lookup succeeds, so a null result is retried on the next
     * call.
     */
    public final User getUser() {

        if (user != null) {
            return user;
        }

        try {
            // The id comes from the stored user_id value and defaults to an empty string. Any
            // exception below is swallowed, and the method then returns whatever user is currently
            // cached, which may be null.
            String userId = Utils.getString(getActivity(), "user_id", "");
            user = DaoFactory.getUserDao(getConnectionSource()).queryForId(userId);
            if (user != null) {
                // The cached object's password field is replaced with its decrypted value.
                user.setPassword(Utils.decryptPassword(user.getPassword()));
            }
        } catch (Exception e) {
        }
        return user;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helperInitialized = false;
        destroyed = false;
    }

    @Override
    public void onDestroy() {
        // Releases the helper only if one was obtained, so each getHelper is matched by a single
        // release.
        if (helper != null) {
            BraneVexHelperManager.releaseHelper();
            Log.i("BaseDialogFragment", this + ": helper " + helper + " was released, set to null");
            helper = null;
        }
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the reference lets onResume start a fresh task, because onResume only starts
        // one when loadTask is null.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (usesLoadTask()) {
            if (loadTask == null) {
                loadTask = new DataLoadTask(this);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }
}
