package com.branevex.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Rebuilds the user's billers and bills when duplicates were found among them. The rule engine
 * (UserBillsRuleEngineService, reached through the NEW_MESSAGES broadcast) purges the stored
 * billers and bills when the broadcast carries "reload_bills", then builds them again from the
 * bill messages.
 */
public class BillsCollisionDetectionService {

    private static final String TAG = "BillsCollisionDetection";

    public static BillsCollisionDetectionService NewInstance() {
        return new BillsCollisionDetectionService();
    }

    public void reloadAllBills(Context context) {
        Log.i(TAG, "Sending the NEW_MESSAGES broadcast to reload the bills");
        Intent intent = new Intent("com.branevex.NEW_MESSAGES");
        intent.putExtra("reload_bills", true);
        context.sendBroadcast(intent);
    }
}
