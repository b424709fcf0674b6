/*
 * Screen in the no-data flow with a remove button: onCreateView inflates the layout and keeps the
 * host as a NoDataFlowActivity, logging a failed cast. It then hands the fragment to
 * RemovePhoneLinkClickListener; refreshView and loadData do nothing.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.whizlib.R;

public class NoDataFragmentLinkPhoneToBank extends BaseFragment {

	BaseActivity activity;
    public NoDataFragmentLinkPhoneToBank()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	
    	View rootView = inflater.inflate(R.layout.fragment_no_data_update_phone_in_bank, container, false);
    	ImageView removeBtn = (ImageView)rootView.findViewById(R.id.removeBtn);
    	
    	try {			
    		activity = (NoDataFlowActivity)getBaseActivity();
		} catch (Exception e) {
			Log.e("BaseFragment", "", e);
		}
    	// The listener is attached even when the cast above failed, leaving activity null.
    	removeBtn.setOnClickListener(new RemovePhoneLinkClickListener(this));

    	return rootView;
    }

	@Override
	public final void refreshView() {	
	}

	@Override
	protected final void loadData() {
	}
}
