/*
 * Dialog fragment that shows a prepared Dialog. setDialog must be called before the fragment is
 * shown, since onCreateDialog returns the stored field unchanged.
 */
package com.branevex.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class BaseActivity$ErrorDialogFragment extends DialogFragment
{

    private Dialog mDialog;

    public Dialog onCreateDialog(Bundle bundle)
    {
        return mDialog;
    }

    public void setDialog(Dialog dialog)
    {
        mDialog = dialog;
    }

    public BaseActivity$ErrorDialogFragment()
    {
        mDialog = null;
    }
}
