/*
 * Sends each broadcast to UserBillsRuleEngineService through BaseBroadcastReceiver, which copies
 * the intent, targets that class and starts it under a wake lock.
 */
package com.branevex.receivers.rules;

import android.content.Context;
import android.content.Intent;

import com.branevex.services.rules.UserBillsRuleEngineService;

public class BillsBroadcastReceiver extends BaseBroadcastReceiver {

    @Override
    protected String getServiceClassName() {
        return UserBillsRuleEngineService.class.getName();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only delegates, so behaviour matches the base receiver.
        super.onReceive(context, intent);
    }
}
