package com.branevex.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * When the grid dialog shows, OK waits until a category is selected.
 */
final class CategoryShowListener implements DialogInterface.OnShowListener {

    private final CategoryGridDialogFragment fragment;

    CategoryShowListener(CategoryGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Button ok = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
        if (ok != null) {
            ok.setEnabled(fragment.selectedCategory != null);
        }
    }
}
