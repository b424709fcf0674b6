package com.branevex.dialog;

import android.content.DialogInterface;

/**
 * The grid dialog's default OK: closes it, keeping the selected category for the caller.
 */
final class CategoryPositiveListener implements DialogInterface.OnClickListener {

    private final CategoryGridDialogFragment fragment;

    CategoryPositiveListener(CategoryGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
