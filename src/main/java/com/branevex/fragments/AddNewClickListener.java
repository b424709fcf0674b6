package com.branevex.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import com.branevex.activities.AddNeoTransactionActivity;

/**
 * Add New of the link dialog: the transaction screen opens to enter the payment instead, for the
 * shared expense (its split row) or for the amount owed with the other person.
 */
class AddNewClickListener implements DialogInterface.OnClickListener {

    private final LinkTransactionDialog dialog;

    AddNewClickListener(LinkTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        if (dialog.getActivity() == null) {
            return;
        }
        Intent intent = new Intent(dialog.getActivity(), AddNeoTransactionActivity.class);
        intent.putExtra("source", dialog.source);
        if (dialog.getArguments().getString("split_txn_id") != null) {
            intent.putExtra(AddNeoTransactionActivity.BUNDLE_SPLIT_TXN_ID, dialog.getArguments().getString("split_txn_id"));
        } else {
            intent.putExtra("PROPERTY_OTHER_PHONE_NUMBER", dialog.otherPhoneNumber);
            intent.putExtra("PROPERTY_CURRENT_AMOUNT_OWED", dialog.amountOwed);
        }
        dialog.startActivity(intent);
        dialog.dismiss();
    }
}
