/*
 * Lists spend transactions between the inherited begDate and endDate. loadTransactions queries
 * expenses only, or expenses and transfers when showTransfers is set, and returns an empty list
 * when there is no connection or the query throws. updateContent then labels the header with the
 * formatted period and the title Spend. The overrides hide credits and category icons and show the
 * transfers toggle.
 */
package com.branevex.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.util.Collections;
import java.util.List;

public class PeriodTransactionsFragment extends BaseTransactionsFragment {
	private Context context;
	@Override
	protected final List<UserTransaction> loadTransactions() {
		UserTransactionDao userTransactionDao;
		List<UserTransaction> txnList;
		ConnectionSource connSource;
		
		connSource = getConnection();
		if (connSource == null) {
			// With no connection source there is nothing to query, so an empty list is returned.
			return Collections.emptyList();
		}
		
		try {
			userTransactionDao = DaoFactory.getUserTransactionDao(connSource, true);
			Log.w("PeriodTxnsFragment", "fetching txns for period: " + begDate + " - " + endDate);
			// Period bounds go to the DAO unchanged; the transfers flag only picks which query
			// runs.
			txnList = this.showTransfers ? userTransactionDao.getExpenseOrTransferTxnList(begDate, endDate) :
			                               userTransactionDao.getExpenseTxnList(begDate, endDate);
		} catch (Exception ex) {
			Log.e("PeriodTxnsFragment", "error initializing transactions for period: " + begDate + " - " + endDate, ex);
			return Collections.emptyList();
		}
		
		return txnList;
	}
	
	@Override
	protected final void updateContent() {
		FragmentActivity ctx;
		
		ctx = getActivity();
		// Returns before touching any view when the fragment is detached.
		if (ctx == null) {
			return;
		}
		
		this.txnCategoryView.setText(PeriodFormatter.format(this.periodType, this.begDate, this.endDate));
		this.titleView.setVisibility(View.VISIBLE);
		this.titleView.setText("Spend");
		updateAccountTypeTag();
		if (getView() != null) {
			getView().setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected final boolean showCredits() {
		return false;
	}
	
	@Override
	protected final boolean showCategoryIcon() {
		return false;
	}
	
	@Override
	protected final boolean showTransfersToggle() {
		return true;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
}
