package com.branevex.dialog;

import android.content.DialogInterface;

/**
 * The grid dialog's default Cancel: drops the selection and closes it.
 */
final class CategoryNegativeListener implements DialogInterface.OnClickListener {

    private final CategoryGridDialogFragment fragment;

    CategoryNegativeListener(CategoryGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.selectedCategory = null;
        dialog.dismiss();
    }
}
