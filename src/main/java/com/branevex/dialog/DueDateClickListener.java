package com.branevex.dialog;

import android.view.View;

/**
 * The due date of the bill edit dialog: opens the date picker on it.
 */
final class DueDateClickListener implements View.OnClickListener {

    final EditUserBillDialogFragment fragment;

    DueDateClickListener(EditUserBillDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            new EditUserBillDialogFragment.DueDatePickerFragment()
                    .show(fragment.getActivity().getSupportFragmentManager(), "due-date-picker");
        }
    }
}
