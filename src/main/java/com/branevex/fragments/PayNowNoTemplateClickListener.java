package com.branevex.fragments;

import android.view.View;

/**
 * "Pay Now" of a bill whose biller has no matching payment template (an "other" or unknown
 * type): the payment screen takes the bill and pays it by biller.
 */
final class PayNowNoTemplateClickListener implements View.OnClickListener {

    final UserBillsHistoryFragment fragment;

    PayNowNoTemplateClickListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PayNowClickListener.pay(fragment, "External-Web");
    }
}
