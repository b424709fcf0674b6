/*
 * Dialog fragment for the rating prompt, built from the dialog_rate_us layout with two custom
 * buttons wired to RateDialog$1 and RateDialog$2. onCreate reads loadCount and endContext from the
 * arguments before onCreateDialog runs, and the button handlers read those fields back at click
 * time. Cancelling the dialog also finishes the host activity when endContext is set.
 */
package com.branevex.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import com.branevex.whizlib.R;

public class BaseActivity$RateDialog extends DialogFragment {
    /**
     * The value both button handlers store as the prompt response; it is 0 when the arguments lack
     * it.
     */
    long loadCount;
    boolean endContext;

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside touch cancels the dialog without going through a button
        // handler, so the finish check is repeated here.
        if (endContext)
            getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The containsKey checks give explicit defaults of 0 and false when a key or the whole
        // bundle is absent.
        loadCount = arguments != null && arguments.containsKey("loadCount") ? arguments.getLong("loadCount") : 0;
        endContext = arguments != null && arguments.containsKey("endContext") ? arguments.getBoolean("endContext") : false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_rate_us, null);
        builder.setView(view);
        // The dialog is created before the listeners are attached so each handler can hold it and
        // dismiss it itself; these are views in the layout, not AlertDialog buttons.
        final Dialog dialog = builder.create();

        view.findViewById(R.id.btn_rate_now).setOnClickListener(new BaseActivity$RateDialog$1(this, dialog));
        view.findViewById(R.id.btn_remind_later).setOnClickListener(new BaseActivity$RateDialog$2(this, dialog));
        // Replaces the window's default background with a transparent colour, so only the inflated
        // layout is drawn.
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        return dialog;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
