package com.branevex.dialog;

import android.content.Intent;
import android.view.View;

import com.branevex.activities.PhoneNumberVerificationActivity;
import com.branevex.activities.ReferralInfoActivity;

/**
 * The referral banner: opens referring (the phone verification first when the banner asks for
 * it), unless it was shown on the referral screen itself.
 */
class BannerClickListener implements View.OnClickListener {

    private final ReferralBonanzaDialog dialog;

    BannerClickListener(ReferralBonanzaDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.getActivity() != null && !dialog.fromReferral) {
            Class<?> next = dialog.launchVerification ? PhoneNumberVerificationActivity.class : ReferralInfoActivity.class;
            Intent intent = new Intent(dialog.getActivity(), next);
            intent.putExtra("source", "Referral Bonanza");
            dialog.getActivity().startActivity(intent);
        }
        dialog.dismiss();
    }
}
