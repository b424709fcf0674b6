package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

/**
 * Link of the shown link dialog: without a chosen transaction the dialog stays and says so;
 * otherwise the transaction is linked and the dialog closes.
 */
class DialogButtonClickListener implements View.OnClickListener {

    private final LinkTransactionDialog fragment;
    private final AlertDialog dialog;

    DialogButtonClickListener(LinkTransactionDialog fragment, AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (fragment.selectedTxn == null) {
            Toast.makeText(fragment.getActivity(), "Please select a transaction to link", Toast.LENGTH_SHORT).show();
            return;
        }
        if (LinkSplitTransactionTask.linkSelected(fragment)) {
            dialog.dismiss();
        }
    }
}
