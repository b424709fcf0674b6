/*
 * Loads merchant categories for the current user through SyncUtils, using the patcher's context
 * and connection.
 */
package com.branevex.patch;

import com.branevex.sync.SyncUtils;

public class PatcherV15 extends BasePatcher {
    public static final String TAG = "PatcherV15";

    @Override
    public void apply() {
        SyncUtils.initMerchantCategories(getContext(), getConnection(), getUser());
    }
}
