/*
 * Static screen in the no-data flow whose only control is a remove button, handled by
 * RemoveSmsLinkClickListener with this fragment. The host is kept as a NoDataFlowActivity, and
 * refreshView and loadData do nothing.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branevex.activities.NoDataFlowActivity;
import com.branevex.whizlib.R;

public class NoDataFragmentNoSmsLinkPresent  extends BaseFragment
{

    static String TAG = "NoDataFragmentIsBankPresent";

	NoDataFlowActivity activity;

    public NoDataFragmentNoSmsLinkPresent()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_no_data_no_sms_link_present, container, false);

        ImageView removeBtn = (ImageView)rootView.findViewById(R.id.removeBtn);
        
		 try {
			 // A failed cast is swallowed without logging and leaves activity null.
			 activity = (NoDataFlowActivity)getBaseActivity();
		 } catch (Exception e) {

        }
		 removeBtn.setOnClickListener(new RemoveSmsLinkClickListener(this));
        return rootView;
    }

	@Override
	public final void refreshView() {	
	}

	@Override
	protected final void loadData() {
	}
}
