/*
 * Frameless, non-cancellable dialog that shows a referral banner with a close button. newInstance
 * stores two flags as arguments, and onCreate reads them back, so an instance needs these
 * arguments before it is created. onCreateView inflates the layout and attaches listener objects
 * that hold this fragment to the close button and the banner. onStart makes the window background
 * transparent.
 */
package com.branevex.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.branevex.views.AdjustableImageView;
import com.branevex.whizlib.R;

public class ReferralBonanzaDialog extends DialogFragment {

    boolean fromReferral = false;
    boolean launchVerification = false;
    private AdjustableImageView bannerView;

    /**
     * Passing the flags through arguments rather than fields means they are restored when the
     * system recreates the fragment.
     */
    public static ReferralBonanzaDialog newInstance(boolean fromReferral, boolean launchVerification) {

        ReferralBonanzaDialog fragment = new ReferralBonanzaDialog();
        Bundle args = new Bundle();
        args.putBoolean("from_referral", fromReferral);
        args.putBoolean("launch_verification", launchVerification);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Make it non cancellable and without a frame
        setCancelable(false);
        // The style must be set here, before the dialog is built. The frameless style removes the
        // dialog frame around the layout.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Dialog_NoActionBar);
        // getArguments is null for an instance not made by newInstance, so these reads would
        // throw.
        fromReferral = getArguments().getBoolean("from_referral");
        launchVerification = getArguments().getBoolean("launch_verification");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_referral_bonanza, container, false);

        // Attach listener
        View closeButton = view.findViewById(R.id.imv_referral_cancel_dialog);
        // A custom close button is needed because back and outside touches cannot cancel the
        // dialog.
        closeButton.setOnClickListener(new ReferralCancelListener(this));
        bannerView = (AdjustableImageView) view.findViewById(R.id.imv_banner);
        // The banner is kept in a field as well as receiving its own click listener.
        bannerView.setOnClickListener(new BannerClickListener(this));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is read after super.onStart has shown the dialog. Without the transparent
        // drawable, the theme's dialog background would show behind the layout.
        Window window = getDialog().getWindow();
        // Transparent background
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
