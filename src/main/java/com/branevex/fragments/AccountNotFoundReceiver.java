package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * No balance SMS came in time (ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND): the flow ends on the
 * summary, which explains the timeout.
 */
class AccountNotFoundReceiver extends BroadcastReceiver {

    private final NoDataFragmentSelectBank fragment;

    AccountNotFoundReceiver(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (fragment.accountSyncWatcher != null) {
            fragment.accountSyncWatcher.stop();
        }
        NoDataSummaryLauncher.finishFlow(fragment.activity, "PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS");
    }
}
