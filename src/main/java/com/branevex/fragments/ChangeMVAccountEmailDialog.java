/*
 * Dialog that lets the user pick one of the email ids stored for the user, leaving out the current
 * one passed in the arguments under email. onCreateDialog builds the list and its adapter, wires
 * item clicks, and adds the Update and Cancel buttons. onStart then gives the positive button its
 * own SubmitClickListener, replacing the builder's listener and the automatic dismiss that comes
 * with it.
 */
package com.branevex.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.Arrays;
import java.util.List;

public class ChangeMVAccountEmailDialog extends DialogFragment {

	private ListView emailList;
	private ProgressBar progressBar;
	private String email = null;
	String selectedEmail = null;
	
	View inputLayout = null;
	View progressLayout = null;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = ((BaseActivity) getActivity()).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_set_email, null);
        // Requires the arguments bundle to be set. An empty or absent email leaves the full list
        // unchanged.
        email = getArguments().getString("email");
		
		inputLayout = view.findViewById(R.id.input_layout);
        progressLayout = view.findViewById(R.id.progress_layout);
		emailList = (ListView)view.findViewById(R.id.email_list);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        
        // Drop the current email (and its trailing separator) from the choices
        StringBuilder allEmails = new StringBuilder(Utils.getUserEmailIds(getActivity()));
        if (allEmails.length() > 0 && StringUtils.isNotEmpty(email)) {
            // Commas are added on both sides so that only a whole entry can match. The index found
            // in the padded string equals the entry's start in allEmails, and deleting the email's
            // length plus one also removes the comma after it. Example: a@x,b@y,c@z without b@y
            // finds index 4, deletes 4 to 8, and leaves a@x,c@z. For the last entry the end runs
            // past the length, which delete clamps.
            int i = ("," + allEmails + ",").indexOf("," + email + ",");
            if (i >= 0) {
                allEmails.delete(i, i + email.length() + 1);
            }
        }
        // A trailing comma left behind by the deletion yields no empty item, because split drops
        // trailing empty strings. The adapter and the click listener share this same fixed-size
        // list.
        final List<String> emailIdList = Arrays.asList(allEmails.toString().split(","));
        if (((BaseActivity)getActivity()) != null) {
            EmailAdapter emailAdapter = new EmailAdapter(this, getActivity(), emailIdList);
            emailList.setAdapter(emailAdapter);
            
            emailList.setOnItemClickListener(new EmailItemClickListener(this, emailIdList));
            // The progress bar is hidden as soon as the list is filled, since the email ids come
            // from local storage rather than a search.
            progressBar.setVisibility(View.GONE);
        }

		builder.setView(view);

		builder.setPositiveButton(R.string.update, new PositiveClickListener(this));

		builder.setNegativeButton(R.string.cancel, new NegativeClickListener(this));

		return builder.create();
	}

	@Override
	public void onStart() {
		super.onStart();

		// getDialog returns null when the fragment is not shown as a dialog, so the button is
		// rebound only when a dialog exists.
		final AlertDialog dialog = (AlertDialog) getDialog();
		if (dialog != null)
		{
			Button positiveButton = (Button) dialog.getButton(Dialog.BUTTON_POSITIVE);
			positiveButton.setOnClickListener(new SubmitClickListener(this));
		}
	}
}
