package com.branevex.fragments;

import android.content.DialogInterface;

/**
 * "Cancel" of the auto-link dialog: closes it and keeps nothing.
 */
final class AutoLinkCancelListener implements DialogInterface.OnClickListener {

    private final UnlinkedAccountsDialogFragment fragment;

    AutoLinkCancelListener(UnlinkedAccountsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.autoLinkStates.clear();
        dialog.dismiss();
    }
}
