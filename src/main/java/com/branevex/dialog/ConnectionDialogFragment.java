/*
 * Alert that reports there is no connectivity and offers an Ignore button and a Settings button.
 * Callers may supply listeners through the setters. Any listener still null when the dialog is
 * built falls back to a ConnectionDefaultListener that the constructor creates for this fragment.
 * The dialog can be cancelled, including by a touch outside it.
 */
package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.branevex.whizlib.R;

public class ConnectionDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener defaultListener;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConnectionDialogFragment() {
        defaultListener = new ConnectionDefaultListener(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The setters only take effect if they are called before onCreateDialog, because the
        // buttons are bound here.
        if (positiveListener == null) {
            positiveListener = defaultListener;
        }

        if (negativeListener == null) {
            negativeListener = defaultListener;
        }

        builder
                .setMessage(R.string.no_connectivity)
                .setTitle(R.string.alert)
                .setPositiveButton(R.string.ignore, positiveListener)
                .setNegativeButton(R.string.settings, negativeListener);
        AlertDialog dialog = builder.create();
        // Back and a touch outside both dismiss the dialog without calling either button listener.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public final void setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }

    public final void setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }
}
