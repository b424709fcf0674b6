package com.branevex.dialog;

import android.view.View;

/** The close button of the referral banner; from the referral screen it closes that too. */
class ReferralCancelListener implements View.OnClickListener {

    private final ReferralBonanzaDialog dialog;

    ReferralCancelListener(ReferralBonanzaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (dialog.fromReferral && dialog.getActivity() != null) {
            dialog.getActivity().finish();
        }
    }
}
