package com.branevex.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Tapping an email chooses it.
 */
class EmailItemClickListener implements AdapterView.OnItemClickListener {

    private final ChangeMVAccountEmailDialog dialog;
    private final List<String> emails;

    EmailItemClickListener(ChangeMVAccountEmailDialog dialog, List<String> emails) {
        this.dialog = dialog;
        this.emails = emails;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.selectedEmail = emails.get(position);
        ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
    }
}
