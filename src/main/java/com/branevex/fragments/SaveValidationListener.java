package com.branevex.fragments;

import android.view.View;

/**
 * Replaces the dialog's own "Save" handling: with switches changed their states are stored,
 * then the dialog closes.
 */
final class SaveValidationListener implements View.OnClickListener {

    private final UnlinkedAccountsDialogFragment fragment;

    SaveValidationListener(UnlinkedAccountsDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (!fragment.autoLinkStates.isEmpty()) {
            UnlinkedAccountsDialogFragment.saveAutoLinkStates(fragment);
        }
        fragment.dismiss();
    }
}
