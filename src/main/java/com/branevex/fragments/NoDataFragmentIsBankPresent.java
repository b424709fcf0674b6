/*
 * Three-question screen: does the user have a bank account, is the phone linked to it, and is SMS
 * banking on. Each answer is saved to preferences as a Q1–Q3 completed flag and selection. The
 * answer shows the next question or the Proceed button and sets one of four outcome flags, which
 * onProceed uses to route. A bank or phone "No" opens SummaryActivity and finishes the flow, and
 * either SMS answer asks NoDataFlowActivity to show bank selection. On a normal open, saved
 * answers are replayed, and if Proceed was pressed before, the flow moves on at once.
 */
package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.branevex.Utils;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.activities.SummaryActivity;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

public class NoDataFragmentIsBankPresent extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    static String TAG = "NoDataFragmentIsBankPresent";
    /**
     * Taken from the "onBack" argument; while true, analytics events and the replay of saved
     * answers are skipped.
     */
    boolean fromBack = false;
    /**
     * Counts check callbacks while fromBack is true, so the back state can be dropped after a
     * fixed number of them.
     */
    int changeCount = 0;
    /**
     * The four outcome flags; every branch that sets one clears the other three, and onProceed
     * tests them in this order.
     */
    boolean isNoBankSelected = false;
    boolean isPhoneNotLinkedSelected = false;
    boolean isNoSmsLinkSelected = false;
    boolean isSmsLinkSelected = false;
    private NoDataFlowActivity activity;
    RadioButton bankPresentYes;
    RadioButton bankPresentNo;
    RadioButton phoneLinkedYes;
    RadioButton phoneLinkedNo;
    RadioButton smsEnabledYes;
    RadioButton smsEnabledNo;
    RadioGroup bankRadioGroup;
    RadioGroup phoneRadioGroup;
    RadioGroup smsRadioGroup;
    Button proceedButton;

    LinearLayout phoneLinkedContainer;
    LinearLayout smsEnabledContainer;

    public NoDataFragmentIsBankPresent() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_no_data_ask_bank_phone_sms, container, false);

        // With no arguments, getBoolean throws, the empty catch swallows it, and fromBack stays
        // false.
        Bundle bundleToGetBackData = getArguments();
        try {
            fromBack = bundleToGetBackData.getBoolean("onBack");
        } catch (Exception e) {
        }
        bankPresentYes = (RadioButton) rootView.findViewById(R.id.radio_is_bank_account_present_yes);
        bankPresentNo = (RadioButton) rootView.findViewById(R.id.radio_is_bank_account_present_no);

        phoneLinkedYes = (RadioButton) rootView.findViewById(R.id.radio_is_phone_linked_yes);
        phoneLinkedNo = (RadioButton) rootView.findViewById(R.id.radio_is_phone_linked_no);

        smsEnabledYes = (RadioButton) rootView.findViewById(R.id.radio_sms_banking_enabled_yes);
        smsEnabledNo = (RadioButton) rootView.findViewById(R.id.radio_sms_banking_enabled_no);

        phoneLinkedContainer = (LinearLayout) rootView.findViewById(R.id.ll_is_phone_linked);
        smsEnabledContainer = (LinearLayout) rootView.findViewById(R.id.ll_sms_banking_enabled);

        bankRadioGroup = (RadioGroup) rootView.findViewById(R.id.bankRadioGroup);
        phoneRadioGroup = (RadioGroup) rootView.findViewById(R.id.phoneRadioGroup);
        smsRadioGroup = (RadioGroup) rootView.findViewById(R.id.smsRadioGroup);


        proceedButton = (Button) rootView.findViewById(R.id.proceedBtn);
        proceedButton.setOnClickListener(new ProceedClickListener(this));
        try {
            // The host must be a NoDataFlowActivity; a failed cast is only logged.
            activity = (NoDataFlowActivity) getBaseActivity();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED", true);

        // Listeners are registered before the replay below, so each setChecked there goes through
        // onCheckedChanged and updates visibility and preferences as a real tap would.
        bankPresentYes.setOnCheckedChangeListener(this);
        bankPresentNo.setOnCheckedChangeListener(this);
        phoneLinkedYes.setOnCheckedChangeListener(this);
        phoneLinkedNo.setOnCheckedChangeListener(this);
        smsEnabledNo.setOnCheckedChangeListener(this);
        smsEnabledYes.setOnCheckedChangeListener(this);

        //If the fragment is not loaded from back button then get the values and toggle the states
        if (!fromBack) {
            // Proceed-clicked is read once here; onProceed sets it, and the third callback after a
            // back return clears it.
            boolean isQ1Completed = Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_Q1_COMPLETED", false);
            boolean isQ2Completed = Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_Q2_COMPLETED", false);
            boolean isQ3Completed = Utils.getBoolean(activity, "PROPERTY_NODATA_FLOW_Q3_COMPLETED", false);
            boolean pressedProceedButton = Utils.getBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", false);

            if (isQ1Completed) {
                String selection = Utils.getString(activity, "PROPERTY_NODATA_FLOW_Q1_SELECTION", null);
                if (StringUtils.isNotEmpty(selection)) {
                    // Saved values are "Yes" or "No", so the comparison ignores case; any other
                    // value restores nothing.
                    if (selection.equalsIgnoreCase("yes"))
                        bankPresentYes.setChecked(true);
                    else if (selection.equalsIgnoreCase("no")) {
                        bankPresentNo.setChecked(true);
                        // A saved "No" after an earlier Proceed leaves the screen at once through
                        // onProceed.
                        if (pressedProceedButton) {
                            isNoBankSelected = true;
                            isPhoneNotLinkedSelected = false;
                            isNoSmsLinkSelected = false;
                            isSmsLinkSelected = false;
                            onProceed();
                        }
                    }
                }
            }
            // Q2 is only restored when Q1 is now "Yes"; a Q2 answer saved before Q1 was changed to
            // "No" is ignored.
            if (isQ2Completed && bankPresentYes.isChecked()) {
                String selection = Utils.getString(activity, "PROPERTY_NODATA_FLOW_Q2_SELECTION", null);
                if (StringUtils.isNotEmpty(selection)) {
                    if (selection.equalsIgnoreCase("yes"))
                        phoneLinkedYes.setChecked(true);
                    else if (selection.equalsIgnoreCase("no")) {
                        phoneLinkedNo.setChecked(true);
                        if (pressedProceedButton) {
                            isNoBankSelected = false;
                            isPhoneNotLinkedSelected = true;
                            isNoSmsLinkSelected = false;
                            isSmsLinkSelected = false;
                            onProceed();
                        }
                    }
                }
            }

            // Likewise Q3 depends on Q2 being "Yes"; both Q3 answers can move on directly, since
            // Q3 is the last question.
            if (isQ3Completed && phoneLinkedYes.isChecked()) {
                String selection = Utils.getString(activity, "PROPERTY_NODATA_FLOW_Q3_SELECTION", null);
                if (StringUtils.isNotEmpty(selection)) {
                    if (selection.equalsIgnoreCase("yes")) {
                        smsEnabledYes.setChecked(true);
                        if (pressedProceedButton) {
                            isNoBankSelected = false;
                            isPhoneNotLinkedSelected = false;
                            isNoSmsLinkSelected = false;
                            isSmsLinkSelected = true;
                            onProceed();
                        }
                    }
                    else if (selection.equalsIgnoreCase("no")) {
                        smsEnabledNo.setChecked(true);
                        if (pressedProceedButton) {
                            isNoBankSelected = false;
                            isPhoneNotLinkedSelected = false;
                            isNoSmsLinkSelected = true;
                            isSmsLinkSelected = false;
                            onProceed();
                        }
                    }

                }
            }
        }

        return rootView;
    }

    /**
     * Routes on the first true outcome flag; with none set it only logs the event, with an empty
     * bundle.
     */
    final void onProceed() {
        // Definitely, one of them must be true if Proceed button is visible
        Bundle bundle = new Bundle();
        if(isNoBankSelected) {
            bundle.putString("source", "No Bank Present");
            Intent intent = new Intent(activity, SummaryActivity.class);
            intent.putExtra("PROPERTY_NODATA_AFTER_FLOW", true);
            // Opens the summary on top of a cleared stack and finishes the flow activity, so back
            // does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            activity.finish();
            // Saving proceed-clicked makes the next normal open of this screen replay the answers
            // and call onProceed again.
            Utils.putBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", true);
        }
        else if(isPhoneNotLinkedSelected) {
            bundle.putString("source", "Not Phone Linked");
            Intent intent = new Intent(activity, SummaryActivity.class);
            intent.putExtra("PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            activity.finish();
            Utils.putBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", true);
        }
        else if(isNoSmsLinkSelected) {
            bundle.putString("source", "No Sms Link Present");
            Log.d(TAG, "Showing the fragment NoDataFragmentNoSmsLinkPresent");
            // Both SMS answers stay inside the flow activity: 1 is passed for the no-SMS answer
            // and 0 for the yes answer.
            activity.showSelectABank(1);
            Utils.putBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", true);
        }
        else if(isSmsLinkSelected) {
            bundle.putString("source", "Yes Sms Link Present");
            Log.d(TAG, "Showing the fragment NoDataFragmentNoSmsLinkPresent");
            activity.showSelectABank(0);
            Utils.putBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", true);
        }
        // Logged for every route, with the bundle "source" naming the chosen one.
        activity.logEvent("No Data - Proceed Button", bundle);
    }

    @Override
    public final void refreshView() {
    }

    @Override
    protected final void loadData() {
    }

    /**
     * Each radio button reports both being checked and being unchecked; every branch needs
     * isChecked, so only the newly checked button acts, but all callbacks still count towards
     * changeCount on a back return.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        Log.d(TAG, "buttonView:" + buttonView + ", isChecked:" + isChecked);
        Bundle bundle = new Bundle();
        if(buttonView.equals(bankPresentYes) && bankPresentYes.isChecked())
        {
            phoneLinkedContainer.setVisibility(View.VISIBLE);
            proceedButton.setVisibility(View.GONE);
            bundle.putString("Action", "Yes");
            if(!fromBack){
                activity.logEvent("No Data - Bank Present?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q1_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q1_SELECTION", "Yes");
        }
        else if(buttonView.equals(bankPresentNo) && bankPresentNo.isChecked())
        {
            proceedButton.setVisibility(View.VISIBLE);
            isNoBankSelected = true;
            isPhoneNotLinkedSelected = false;
            isNoSmsLinkSelected = false;
            isSmsLinkSelected = false;
            phoneLinkedContainer.setVisibility(View.GONE);
            smsEnabledContainer.setVisibility(View.GONE);
            // Answering "No" clears the later groups; their saved selections stay in preferences,
            // but the replay ignores them because it requires the earlier "Yes" to be checked.
            phoneRadioGroup.clearCheck();
            smsRadioGroup.clearCheck();
            bundle.putString("Action", "No");
            if(!fromBack) {
                activity.logEvent("No Data - Bank Present?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q1_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q1_SELECTION", "No");
        }

        if(buttonView.equals(phoneLinkedYes) && phoneLinkedYes.isChecked())
        {
            smsEnabledContainer.setVisibility(View.VISIBLE);
            // Changing Q2 to "Yes" clears any SMS answer, so Proceed stays hidden until SMS is
            // answered again.
            smsRadioGroup.clearCheck();
            proceedButton.setVisibility(View.GONE);
            bundle.putString("Action", "Yes");
            if(!fromBack){
                activity.logEvent("No Data - Phone Linked?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q2_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q2_SELECTION", "Yes");
        }
        else if(buttonView.equals(phoneLinkedNo) && phoneLinkedNo.isChecked())
        {
            isNoBankSelected = false;
            isPhoneNotLinkedSelected = true;
            isNoSmsLinkSelected = false;
            isSmsLinkSelected = false;
            proceedButton.setVisibility(View.VISIBLE);
            smsEnabledContainer.setVisibility(View.GONE);
            smsRadioGroup.clearCheck();
            bundle.putString("Action", "No");
            if(!fromBack) {
                activity.logEvent("No Data - Phone Linked?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q2_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q2_SELECTION", "No");
        }

        if(buttonView.equals(smsEnabledYes) && smsEnabledYes.isChecked())
        {
            isNoBankSelected = false;
            isPhoneNotLinkedSelected = false;
            isNoSmsLinkSelected = false;
            isSmsLinkSelected = true;
            proceedButton.setVisibility(View.VISIBLE);
            bundle.putString("Action", "Yes");
            if(!fromBack) {
                activity.logEvent("No Data - Sms Enabled?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q3_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q3_SELECTION", "Yes");
        }
        else if(buttonView.equals(smsEnabledNo) && smsEnabledNo.isChecked())
        {
            isNoBankSelected = false;
            isPhoneNotLinkedSelected = false;
            isNoSmsLinkSelected = true;
            isSmsLinkSelected = false;
            proceedButton.setVisibility(View.VISIBLE);
            bundle.putString("Action", "No");
            if(!fromBack) {
                activity.logEvent("No Data - Sms Enabled?", bundle);
            }
            Utils.putBoolean(activity, "PROPERTY_NODATA_FLOW_Q3_COMPLETED", true);
            Utils.putString(activity, "PROPERTY_NODATA_FLOW_Q3_SELECTION", "No");
        }

        // After a back return, the third callback ends back mode: it clears the SMS answer and the
        // proceed-clicked flag, so the user must answer SMS and press Proceed again. Later
        // callbacks are counted afresh on the next return.
        if(fromBack)
        {
            changeCount++;
            if(changeCount==3) //Currently there are 3 changes so making it three
            {
                fromBack = false;
                changeCount = 0; //reinitialize to zero for the next back action
                smsRadioGroup.clearCheck();
                Utils.putBoolean(activity, "PROPERTY_NODATA_PROCEED_CLICKED", false);
            }
        }
    }
}
