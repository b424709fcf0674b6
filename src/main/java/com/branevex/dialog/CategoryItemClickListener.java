package com.branevex.dialog;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.branevex.db.model.Category;

/**
 * A tap on a category of the grid dialog selects it (marked in the grid) and allows OK.
 */
final class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    private final CategoryGridDialogFragment fragment;

    CategoryItemClickListener(CategoryGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.selectedCategory = (Category) fragment.adapter.getItem(position);
        fragment.pendingView = view;
        fragment.adapter.setSelectedPosition(position);
        if (fragment.dialog != null) {
            Button ok = fragment.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setEnabled(true);
            }
        }
    }
}
