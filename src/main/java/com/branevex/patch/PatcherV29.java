/*
 * Opens the account DAO on the inherited connection and calls markBusinessAccountsForSync; any
 * failure, including getting the DAO, is logged and apply returns.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.db.UserAccountDao;

public class PatcherV29 extends BasePatcher {
    public static final String TAG = "PatcherV29";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);
            userAccountDao.markBusinessAccountsForSync();
        } catch (Exception e) {
            Log.e(TAG, "error marking user accounts for sync", e);
        }
    }
}
