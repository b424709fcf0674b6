package com.branevex.fragments;

import android.content.DialogInterface;

/** Link of the link dialog: links the transaction chosen (see LinkSplitTransactionTask). */
class LinkClickListener implements DialogInterface.OnClickListener {

    private final LinkTransactionDialog dialog;

    LinkClickListener(LinkTransactionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        LinkSplitTransactionTask.linkSelected(dialog);
    }
}
