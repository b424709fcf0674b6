package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branevex.Utils;

/**
 * The bank's balance SMS arrived (ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE): shows the account it
 * created.
 */
class GotAccountBalanceReceiver extends BroadcastReceiver {

    private final NoDataFragmentSelectBank fragment;

    GotAccountBalanceReceiver(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.showNewAccountDialog();
        Utils.putBoolean(context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false);
    }
}
