/*
 * Screen showing expense transactions in three tabbed pages: spends, transfers and cash
 * withdrawals. On the first createTransactionFragments call it fills the pager adapter with one
 * fragment per page, each given a view type and the selected period; later calls only refresh.
 * getTabs builds the matching tab titles once, and getTabIndex turns a tab name back into a page
 * position.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branevex.fragments.BaseTransactionsFragment;
import com.branevex.fragments.CashWithdrawalTransactionsFragment;
import com.branevex.fragments.SpendTransactionsFragment;
import com.branevex.fragments.TransferTransactionsFragment;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;

public class ExpenseTransactionActivity extends BaseTransactionActivity
{
  /**
   * Built lazily by getTabs and reused on later calls.
   */
  private List<TabInfo> tabInfoList = new ArrayList<>();

   @Override
  public void onCreate(Bundle savedInstanceState)
  {
	super.onCreate(savedInstanceState);

	setTitle(R.string.spend_transactions_title);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
	return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
	return super.onOptionsItemSelected(item);
  }

  @Override
  public String getScreenName()
  {
    return "Expense Txn View";
  }
	@Override
	protected void createTransactionFragments() {

		// An empty adapter marks the first call; adding fragments only then keeps pages from being
		// duplicated when this runs again.
		if(simplePageAdapter.getCount()==0 ) {

			Bundle bundle=new Bundle();
			bundle.putString("viewType","expenses");
			bundle.putString("period_type",periodType);
			// Dates are passed as epoch milliseconds, so begDate and endDate must be non-null
			// here.
			bundle.putLong("beg_date",begDate.getTime());
			bundle.putLong("end_date",endDate.getTime());
			BaseTransactionsFragment spendsTransactionsFragment=new SpendTransactionsFragment();
			spendsTransactionsFragment.setArguments(bundle);
			// Pages are added in the same order that getTabs lists titles, so positions 0, 1 and 2
			// line up with the tabs.
			simplePageAdapter.addFragment(spendsTransactionsFragment);

			Bundle transferBundle = new Bundle();
			transferBundle.putString("viewType", "transfers");
			transferBundle.putString("period_type", periodType);
			transferBundle.putLong("beg_date", begDate.getTime());
			transferBundle.putLong("end_date", endDate.getTime());
			BaseTransactionsFragment transferFragment = new TransferTransactionsFragment();
			transferFragment.setArguments(transferBundle);
			simplePageAdapter.addFragment(transferFragment);

			Bundle cashWithdrawalBundle = new Bundle();
			cashWithdrawalBundle.putString("viewType", "cash");
			cashWithdrawalBundle.putString("period_type", periodType);
			cashWithdrawalBundle.putLong("beg_date", begDate.getTime());
			cashWithdrawalBundle.putLong("end_date", endDate.getTime());
			BaseTransactionsFragment cashwithdrawalFragment = new CashWithdrawalTransactionsFragment();
			cashwithdrawalFragment.setArguments(cashWithdrawalBundle);
			simplePageAdapter.addFragment(cashwithdrawalFragment);
		}
		else{
			refreshView();
		}

	}

	@Override
	protected List<TabInfo> getTabs() {

		if (tabInfoList.isEmpty()) {
			TabInfo spendTabinfo = new TabInfo(this, "Spend", null, 0);
			tabInfoList.add(spendTabinfo);
			TabInfo transferTabinfo = new TabInfo(this, "Transfers", null, 0);
			tabInfoList.add(transferTabinfo);
			TabInfo cashTabinfo = new TabInfo(this, "Cash WDL", null, 0);
			tabInfoList.add(cashTabinfo);

		}
		return tabInfoList;
	}

	@Override
	protected int getTabIndex(String tabName) {

		// The title "Spend" matches no branch but still lands on 0 through the final else, as does
		// any unknown or null name.
		if("Expenses".equalsIgnoreCase(tabName)){
			return 0;
		}else if("Transfers".equalsIgnoreCase(tabName)){
			return 1;
		}
		else if("Cash WDL".equalsIgnoreCase(tabName)){
			return 2;
		}
		else{
			return 0;
		}
	}
}
