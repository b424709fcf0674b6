/*
 * Dialog fragment for the share prompt, built from the dialog_share layout with Share, Later and
 * Never buttons. onCreate reads loadCount from the arguments. The handlers reach that value
 * through the fragment reference each one holds.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.branevex.whizlib.R;

public class BaseActivity$ShareDialog extends DialogFragment {
    long loadCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing bundle gives 0, and a bundle without the key also yields 0 from getLong.
        loadCount = arguments != null ? arguments.getLong("loadCount") : 0;
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_share, null);
		// Each handler receives this fragment rather than a copy of the count, so it reads
		// loadCount at click time.
		builder.setView(view)
				.setPositiveButton(R.string.share,
						new BaseActivity$ShareDialog$3(this))
				.setNeutralButton(R.string.later,
						new BaseActivity$ShareDialog$2(this))
				.setNegativeButton(R.string.never,
						new BaseActivity$ShareDialog$1(this));

		return builder.create();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
