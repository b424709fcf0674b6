package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * The connection dialog's negative button: closes it; the bill stays unpaid.
 */
final class ConnectionNegativeListener implements DialogInterface.OnClickListener {

    final UserBillsHistoryFragment fragment;

    ConnectionNegativeListener(UserBillsHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
