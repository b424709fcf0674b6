package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A biller's type was changed: the biller's bills are loaded again.
 */
final class BillerTypeReceiver extends BroadcastReceiver {

    final UserBillsHistoryFragment fragment;

    BillerTypeReceiver(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
