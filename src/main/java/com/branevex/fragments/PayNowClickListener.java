package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.branevex.activities.PaymentActivity;

/**
 * "Pay Now" of a bill whose biller has a payment template: the payment screen takes the bill
 * (request 20001, which BaseActivity answers). Without a network the connection dialog shows.
 */
final class PayNowClickListener implements View.OnClickListener {

    static final int REQUEST_CODE_PAYMENT = 20001;

    final UserBillsHistoryFragment fragment;

    PayNowClickListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    static void pay(UserBillsHistoryFragment fragment, String mode) {
        if (fragment.currentBill == null || fragment.getActivity() == null) {
            return;
        }
        if (!fragment.isNetworkAvailable()) {
            fragment.showConnectionDialog();
            return;
        }
        Bundle event = new Bundle();
        event.putString("source", "Bill History");
        event.putString("Mode", mode);
        fragment.activity.logEvent("Bill Pay", event);
        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra("bill_id", String.valueOf(fragment.currentBill.getId()));
        fragment.getActivity().startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    public void onClick(View v) {
        pay(fragment, "WhizPay");
    }
}
