package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branevex.activities.NoDataFlowActivity;
import com.branevex.whizlib.R;

/**
 * First screen of the no-data flow: says no bank SMS was found and offers "Let's go", which moves
 * on to the questions about the user's bank.
 */
public class NoDataFragmentStart extends BaseFragment {

    public NoDataFragmentStart() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_no_data_start, container, false);
        rootView.findViewById(R.id.lets_go_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoDataFlowActivity activity = (NoDataFlowActivity) getActivity();
                if (activity != null) {
                    activity.logEvent("No Data - Lets Go");
                    activity.showBankDetailsQuestionsFragment();
                }
            }
        });
        return rootView;
    }
}
