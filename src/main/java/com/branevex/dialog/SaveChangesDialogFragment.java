package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.branevex.whizlib.R;

/**
 * Asks what to do with unsaved changes when a form is left: discard them, keep editing, or (when
 * a save listener is set) save them. A button without a listener just closes the dialog.
 */
public class SaveChangesDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener discardListener;
    private DialogInterface.OnClickListener stayListener;
    private View.OnClickListener viewDiscardListener;
    private View.OnClickListener saveListener;

    public SaveChangesDialogFragment() {
    }

    public final void setOnDiscardListener(DialogInterface.OnClickListener listener) {
        this.discardListener = listener;
    }

    public final void setOnDiscardListener(View.OnClickListener listener) {
        this.viewDiscardListener = listener;
    }

    public final void setOnStayListener(DialogInterface.OnClickListener listener) {
        this.stayListener = listener;
    }

    public final void setOnSaveListener(View.OnClickListener listener) {
        this.saveListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unsaved_changes_title)
                .setMessage(R.string.unsaved_changes_message)
                .setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (discardListener != null) {
                            discardListener.onClick(dialog, which);
                        } else {
                            dialog.dismiss();
                            if (viewDiscardListener != null) {
                                viewDiscardListener.onClick(null);
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.keep_editing, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (stayListener != null) {
                            stayListener.onClick(dialog, which);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        if (saveListener != null) {
            builder.setNeutralButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    saveListener.onClick(null);
                }
            });
        }
        return builder.create();
    }
}
