package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * SMS banking was registered (ACTION_NODATAFLOW_SMS_REGISTRATION_DONE): the flow ends on the
 * summary, which tells what comes next.
 */
class SmsRegistrationReceiver extends BroadcastReceiver {

    private final NoDataFragmentSelectBank fragment;

    SmsRegistrationReceiver(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NoDataSummaryLauncher.finishFlow(fragment.activity, "PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE");
    }
}
