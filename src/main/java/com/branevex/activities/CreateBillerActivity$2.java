package com.branevex.activities;

import android.content.DialogInterface;

    /**
     * Discard button. It closes the dialog and the activity without linking anything.
     */
    class CreateBillerActivity$2 implements DialogInterface.OnClickListener
    {
        final CreateBillerActivity activity;

        CreateBillerActivity$2(CreateBillerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.finish();
        }
    }
