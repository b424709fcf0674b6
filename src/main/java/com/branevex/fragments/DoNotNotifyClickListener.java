package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.branevex.Utils;

/**
 * "Don't notify" of the loan notification question: the contact is not told; with the box ticked
 * the answer is kept (2: never notify) and the question not asked again.
 */
final class DoNotNotifyClickListener implements View.OnClickListener {

    private final LoanDetailsFragment fragment;
    private final AlertDialog dialog;
    private final CheckBox rememberBox;

    DoNotNotifyClickListener(LoanDetailsFragment fragment, AlertDialog dialog, CheckBox rememberBox) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.rememberBox = rememberBox;
    }

    @Override
    public void onClick(View view) {
        fragment.keepIssuingLoanNotification = false;
        if (rememberBox != null && rememberBox.isChecked()) {
            Utils.putInt(fragment.getActivity(), "PROPERTY_KEEP_ISSUING_LOAN_NTF", 2);
        }
        dialog.dismiss();
    }
}
