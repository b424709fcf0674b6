package com.branevex.fragments;

import android.widget.CompoundButton;

/**
 * Records a switch of the auto-link dialog: the account id and whether auto-linking is on.
 */
final class AutoLinkCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final UnlinkedAccountsDialogFragment fragment;
    private final String accountId;

    AutoLinkCheckedListener(UnlinkedAccountsDialogFragment fragment, String accountId) {
        this.fragment = fragment;
        this.accountId = accountId;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.autoLinkStates.put(accountId, isChecked);
    }
}
