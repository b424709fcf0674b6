package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Save" of the auto-link dialog: stores the switches' states.
 */
final class SaveClickListener implements DialogInterface.OnClickListener {

    private final UnlinkedAccountsDialogFragment fragment;

    SaveClickListener(UnlinkedAccountsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UnlinkedAccountsDialogFragment.saveAutoLinkStates(fragment);
    }
}
