package com.branevex.activities;

import android.content.DialogInterface;

    /**
     * Save button. It closes the dialog, then links the biller whose selection made the screen
     * count as modified.
     */
    class CreateBillerActivity$1 implements DialogInterface.OnClickListener
    {
        final CreateBillerActivity activity;

        CreateBillerActivity$1(CreateBillerActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            if (dialog != null) {
                dialog.dismiss();
            }
            activity.linkBiller();
        }
    }
