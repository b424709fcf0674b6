/*
 * Holds what a patch step works with: an Android context, a database connection, the current user
 * and a progress listener, each filled in through its setter before apply is called. Subclasses
 * put their work in apply and read these fields directly or through the getters.
 */
package com.branevex.patch;

import android.content.Context;

import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.model.User;
import com.branevex.utils.IconFileManager;

public abstract class BasePatcher {
    Context context;
    User user;
    ConnectionSource connectionSource;
    OnProgressUpdateListener onProgressUpdateListener;
    private IconFileManager storage;

    protected BasePatcher() {
        this.context = null;
        this.connectionSource = null;
    }

    public ConnectionSource getConnection() {
        return connectionSource;
    }

    public Context getContext() {
        return context;
    }

    public OnProgressUpdateListener getOnProgressUpdateListener() {
        return onProgressUpdateListener;
    }

    public IconFileManager getStorage() {
        // Created on the first call from whatever context is set then, and reused afterwards, so
        // the context must be set first and a later setContext does not reach it.
        if (storage == null) {
            storage = new IconFileManager(getContext());
        }
        return storage;
    }

    public User getUser() {
        return user;
    }

    public abstract void apply();

    public void setConnection(ConnectionSource connectionSource) {
        this.connectionSource = connectionSource;
    }
    public void setContext(Context context) {
        this.context = context;
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener onProgressUpdateListener) {
        this.onProgressUpdateListener = onProgressUpdateListener;
    }
    public void setUser(User user) {
        this.user = user;
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int totalCount, int processedCount);
    }
}
