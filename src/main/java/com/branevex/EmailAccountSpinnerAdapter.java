package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branevex.db.model.User;
import com.branevex.whizlib.R;

import java.util.List;
import java.util.Map;

/**
 * The launcher's email picker: the device's emails, each marked when the server already has an
 * account for it (and whether that account has a backup).
 */
public class EmailAccountSpinnerAdapter extends ArrayAdapter<String> {

    private final Map<String, User> existingUsers;

    public EmailAccountSpinnerAdapter(Context context, List<String> emails, Map<String, User> existingUsers) {
        super(context, R.layout.email_account_item, emails);
        this.existingUsers = existingUsers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.email_account_item, parent, false);
        String email = getItem(position);
        ((TextView) row.findViewById(R.id.email_text)).setText(email);
        TextView statusView = (TextView) row.findViewById(R.id.email_status);
        User user = existingUsers != null ? existingUsers.get(email) : null;
        if (user != null) {
            statusView.setText(user.getLatestBackup() != null ? R.string.existing_account_with_backup : R.string.existing_account);
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return row;
    }
}
