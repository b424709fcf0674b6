package com.branevex.fragments;

import android.widget.CompoundButton;

/**
 * The "show transfers" box of a transactions list: the list is loaded again with or without the
 * transfers.
 */
final class ShowTransfersCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BaseTransactionsFragment fragment;

    ShowTransfersCheckListener(BaseTransactionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (fragment.showTransfers != isChecked) {
            fragment.showTransfers = isChecked;
            fragment.refresh();
        }
    }
}
