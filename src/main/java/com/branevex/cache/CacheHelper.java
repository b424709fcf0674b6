package com.branevex.cache;

import android.content.Context;

/**
 * Drops what the app keeps in memory about its master data, so the next reader loads it again
 * from the database.
 */
public final class CacheHelper {

    private CacheHelper() {
    }

    public static void clearCache(Context context) {
        MasterDataCache.clear();
    }
}
