package com.branevex.dialog;

import android.content.DialogInterface;

/** Cancel of the protect-balance dialog: nothing is stored. */
class ProtectCancelListener implements DialogInterface.OnClickListener {

    private final ProtectBalanceDialogFragment fragment;

    ProtectCancelListener(ProtectBalanceDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.dismiss();
    }
}
