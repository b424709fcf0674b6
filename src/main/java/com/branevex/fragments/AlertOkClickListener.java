package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * OK of the "pick a contact other than yourself" alert: closes it and empties the search box.
 */
final class AlertOkClickListener implements DialogInterface.OnClickListener {

    private final LoanDetailsFragment fragment;

    AlertOkClickListener(LoanDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (fragment.searchBox != null) {
            fragment.searchBox.setText("");
        }
    }
}
