package com.branevex.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.branevex.db.model.BillerType;

import java.util.List;

/**
 * A bill type tapped in the picker becomes the picked one, and OK can be pressed.
 */
final class BillTypeItemClickListener implements AdapterView.OnItemClickListener {

    final SelectBillerTypeDialog dialog;
    private final List<BillerType> types;

    BillTypeItemClickListener(SelectBillerTypeDialog dialog, List<BillerType> types) {
        this.dialog = dialog;
        this.types = types;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.billerType = types.get(position);
        if (parent.getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
        AlertDialog alertDialog = (AlertDialog) dialog.getDialog();
        if (alertDialog != null) {
            Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (ok != null) {
                ok.setEnabled(true);
            }
        }
    }
}
