package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.branevex.Utils;

/**
 * "Notify" of the loan notification question: the contact is told about the loan; with the box
 * ticked the answer is kept (3: always notify) and the question not asked again.
 */
final class NotifyClickListener implements View.OnClickListener {

    private final LoanDetailsFragment fragment;
    private final AlertDialog dialog;
    private final CheckBox rememberBox;

    NotifyClickListener(LoanDetailsFragment fragment, AlertDialog dialog, CheckBox rememberBox) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.rememberBox = rememberBox;
    }

    @Override
    public void onClick(View view) {
        fragment.keepIssuingLoanNotification = true;
        if (rememberBox != null && rememberBox.isChecked()) {
            Utils.putInt(fragment.getActivity(), "PROPERTY_KEEP_ISSUING_LOAN_NTF", 3);
        }
        dialog.dismiss();
    }
}
