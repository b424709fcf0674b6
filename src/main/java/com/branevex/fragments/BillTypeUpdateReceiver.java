package com.branevex.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A biller's type was changed: the bills are loaded again.
 */
final class BillTypeUpdateReceiver extends BroadcastReceiver {

    final UserBillDetailsFragment fragment;

    BillTypeUpdateReceiver(UserBillDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refresh();
    }
}
