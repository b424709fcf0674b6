package com.branevex.db;

import android.content.Context;
import android.util.Log;

/**
 * Hands out one shared open helper for the whole process and counts its users. Every getHelper
 * must be matched by a releaseHelper; the helper is closed when the last user releases it.
 */
public class BraneVexHelperManager {

    private static final String TAG = "BraneVexHelperManager";

    /**
     * Builds the open helper when none is open yet.
     */
    public interface OpenHelperLoader {
        BraneVexSqliteOpenHelper load(Context context);
    }

    /**
     * Opens the app's database, whizlib.db, through DataHelper.
     */
    public static final OpenHelperLoader defaultOpenHelperLoader = new OpenHelperLoader() {
        @Override
        public BraneVexSqliteOpenHelper load(Context context) {
            return new DataHelper(context);
        }
    };

    private static BraneVexSqliteOpenHelper helper = null;
    private static int instanceCount = 0;

    public static synchronized BraneVexSqliteOpenHelper getHelper(Context context, OpenHelperLoader loader) {
        if (helper == null) {
            // The application context outlives any activity or service asking for the helper.
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            helper = loader.load(appContext);
            Log.i(TAG, "created helper " + helper);
        }
        instanceCount++;
        return helper;
    }

    public static synchronized void releaseHelper() {
        instanceCount--;
        if (instanceCount <= 0) {
            if (helper != null) {
                Log.i(TAG, "closing helper " + helper);
                helper.close();
                helper = null;
            }
            instanceCount = 0;
        }
    }
}
