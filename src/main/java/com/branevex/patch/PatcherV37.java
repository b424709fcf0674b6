/*
 * Checks the user billers through the connection for duplicates and, only when some exist, logs it
 * and stores true under the "bills.duplicated" preference; it never writes false.
 */
package com.branevex.patch;

import android.util.Log;

import com.branevex.Utils;

public class PatcherV37 extends BasePatcher {
    public static final String TAG = "PatcherV37";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            boolean hasDuplicate = Utils.hasDuplicatesInUserBillers(connectionSource);
            if (hasDuplicate) {
                Log.i(TAG, "Found duplicate in bills");
                Utils.putBoolean(context, "bills.duplicated", true);
            }
        } catch(Exception e) {
            Log.e(TAG, "error running the PatcherV37", e);
        }
    }
}
