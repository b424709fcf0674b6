/*
 * Shows a confirmation dialog for creating a cloud backup. onCreateDialog inflates the layout,
 * keeps the title and subtitle views, and attaches Ok and Cancel listener objects that hold this
 * fragment. Each onResume, which runs after onCreateDialog, fills those views from the user that
 * BaseDialogFragment.getUser loads, and records in hasNoValidUser whether a usable user was found.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.branevex.db.model.User;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class BackupDialogFragment extends BaseDialogFragment {

    private TextView subtitleView;
    private TextView titleView;
    IconFileManager cloudBackupManager;

    /**
     * This is true when there is no user or the user's email is empty, and false once the backup
     * message has been shown.
     */
    boolean hasNoValidUser;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_backup, null);
        builder.setView(dialogView);
        subtitleView = (TextView) dialogView.findViewById(R.id.backup_restore_subtitle);
        titleView = (TextView) dialogView.findViewById(R.id.backup_restore_title);
        builder.setPositiveButton("Ok", new BackupPositiveListener(this));
        builder.setNegativeButton("Cancel", new BackupNegativeListener(this));
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager is recreated on every resume rather than kept across pauses.
        cloudBackupManager = new IconFileManager(getActivity());
        User user = getUser();

        // An empty email counts as no valid user. In that case the error text is shown and the
        // method returns before the backup message is built.
        if (user == null || StringUtils.isEmpty(user.getEmail())) {
            titleView.setText("Error !!");
            subtitleView.setText(getString(R.string.no_valid_user_contact_support));
            hasNoValidUser = true;
            return;
        }

        String email = user.getEmail();
        titleView.setText("Create Cloud Backup");
        // The email is substituted into the format string, and the result is rendered as HTML.
        String backupMsg = String.format(getResources().getString(R.string.backup_creation_imp_msg), email);
        subtitleView.setText(Html.fromHtml(backupMsg));
        hasNoValidUser = false;
    }
}
