package com.branevex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.branevex.Utils;

/**
 * Waits for the bank's reply to a balance enquiry. The SMS parser sets
 * PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE and tells the screen itself; if nothing comes within
 * the wait, this tells the screen ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND.
 */
class BalanceEnquiryRunnable implements Runnable {

    static final long WAIT_MILLIS = 90 * 1000L;
    static final long POLL_MILLIS = 1000L;

    private final NoDataFragmentSelectBank fragment;

    BalanceEnquiryRunnable(NoDataFragmentSelectBank fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.activity;
        if (context == null) {
            return;
        }
        context = context.getApplicationContext();
        long waited = 0;
        while (waited < WAIT_MILLIS) {
            if (Utils.getBoolean(context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false)) {
                return;
            }
            SystemClock.sleep(POLL_MILLIS);
            waited += POLL_MILLIS;
        }
        if (!Utils.getBoolean(context, "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE", false)) {
            context.sendBroadcast(new Intent("ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND"));
        }
    }
}
