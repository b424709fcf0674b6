/*
 * Walks the user through a series of fragments in one container when there is no data. The
 * activity keeps its own back stack in the fragments list, with count as its size. onCreate marks
 * the flow as in progress and shows nothing if the completed flag is set. The show methods push
 * the next step, and back pops to the previous step with an "onBack" argument set.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.branevex.Utils;
import com.branevex.fragments.NoDataFragmentIsBankPresent;
import com.branevex.fragments.NoDataFragmentLinkPhoneToBank;
import com.branevex.fragments.NoDataFragmentNoSmsLinkPresent;
import com.branevex.fragments.NoDataFragmentSelectBank;
import com.branevex.fragments.NoDataFragmentStart;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class NoDataFlowActivity extends BaseActivity{
	/**
	 * Number of entries in fragments; it starts at 1 for the start fragment, which both onCreate
	 * branches add.
	 */
	int count = 1;
	List<Fragment> fragments = new ArrayList<Fragment>();
	public static final String BANK_SELECTION_TYPE = "BANK_SELECTION_TYPE";
	/**
	 * Passed to NoDataFragmentSelectBank under the BANK_SELECTION_TYPE key by showSelectABank.
	 */
	public static final int BANK_SELECTION_TYPE_SMS_BANKING_NOT_PRESENT = 1;
	public static final int BANK_SELECTION_TYPE_SMS_BANKING_PRESENT = 0;
	
	@Override
	protected void initContentView() {
		setContentView(R.layout.no_data_flow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.putBoolean(this, "PROPERTY_NODATA_FLOW_IN_PROGRESS", true);
		logEvent("No Data Screen");
		boolean isNoDataFlowCompleted = Utils.getBoolean(this,"PROPERTY_NODATA_FLOW_COMPLETED",false);
		boolean isNoDataFlowLetsGoCompleted = Utils.getBoolean(this, "PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED", false);
		if(!isNoDataFlowCompleted) {
			if(!isNoDataFlowLetsGoCompleted) {
				Fragment frag = new NoDataFragmentStart();
				fragments.add(frag);
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
				transaction.replace(R.id.container, frag);
				transaction.commit();
			} else {
				// The start fragment is listed without being shown, so that back from the bank
				// question returns to it (count goes 1, then 2 after the push).
				Fragment frag = new NoDataFragmentStart();
				fragments.add(frag);
				showBankDetailsQuestionsFragment();
			}
		}
	}

	private void popFragmentFromStack() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// Example: with count 3, the entry at index 2 is removed, count becomes 2 and the entry at
		// index 1 is shown again.
		fragments.remove(--count);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.left_in, R.anim.right_out);
		Fragment frag = fragments.get(count-1);
		// The existing arguments are kept and "onBack" is added, so the fragment can tell it was
		// reached by going back.
		Bundle bundle = frag.getArguments() != null ? frag.getArguments() : new Bundle();
		bundle.putBoolean("onBack", true);
		frag.setArguments(bundle);
		transaction.replace(R.id.container,frag);
		transaction.commit();
	}

	private void pushFragmentToStack(Fragment frag) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragments.add(frag);
		count++;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.right_in, R.anim.left_out);
		transaction.replace(R.id.container,frag);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// At the first step, back does nothing, and the activity is not closed.
		if(count>1){
			popFragmentFromStack();
		}
	}

	public void showBankDetailsQuestionsFragment() {
		Fragment frag = new NoDataFragmentIsBankPresent();
		pushFragmentToStack(frag);
	}

	public void showLinkPhoneToBankFragment() {
		Fragment frag = new NoDataFragmentLinkPhoneToBank();
		pushFragmentToStack(frag);
	}

	public void showLinkSmsToBankFragment() {
		Fragment frag = new NoDataFragmentNoSmsLinkPresent();
		pushFragmentToStack(frag);
	}

	public void showSelectABank(int selectionType) {
		Fragment frag = new NoDataFragmentSelectBank();
		Bundle args = new Bundle();
		args.putInt(BANK_SELECTION_TYPE, selectionType);
		frag.setArguments(args);
		pushFragmentToStack(frag);
	}
}
