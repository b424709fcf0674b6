package com.branevex.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

/**
 * The device's other emails, the chosen one checked.
 */
class EmailAdapter extends ArrayAdapter<String> {

    private final ChangeMVAccountEmailDialog dialog;

    EmailAdapter(ChangeMVAccountEmailDialog dialog, Context context, List<String> emails) {
        super(context, android.R.layout.simple_list_item_single_choice, emails);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        CheckedTextView text = (CheckedTextView) row.findViewById(android.R.id.text1);
        String email = getItem(position);
        text.setText(email);
        text.setChecked(email != null && email.equals(dialog.selectedEmail));
        return row;
    }
}
