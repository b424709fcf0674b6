/*
 * Screen showing income transactions in two tabbed pages: income and incoming transfers. It uses
 * its own layout, fills the pager adapter with both fragments on the first
 * createTransactionFragments call, and refreshes on later calls. Tab titles and the
 * name-to-position mapping follow the same order as the pages.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.branevex.fragments.BaseFragment;
import com.branevex.fragments.IncomeTransactionsFragment;
import com.branevex.fragments.TransferInsTransactionsFragment;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IncomeTransactionActivity extends  BaseTransactionActivity
{
  /**
   * Filled once by getTabs; the isEmpty check stops titles from being appended twice.
   */
  private List<TabInfo> tabInfoList = new ArrayList<>();

  @Override
  protected void initContentView()
  {
    setContentView(R.layout.activity_transactions_income);
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.income_transactions_title);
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
    return "Income Txn View";
  }

	@Override
	protected void createTransactionFragments() {
		// An empty adapter means the pages have not been created yet; otherwise the existing
		// fragments are refreshed.
		if(simplePageAdapter.getCount()==0){

			// These locals shadow the fields. Both fragments receive the selected period's dates, and
			// this.begDate and this.endDate stay unchanged.
			Date begDate = this.begDate;
			Date endDate = this.endDate;

			Bundle incomeBundle = new Bundle();
			// Each bundle carries a viewType, the period type and the period bounds in epoch
			// milliseconds.
			incomeBundle.putString("viewType", "income");
			incomeBundle.putString("period_type", periodType);
			incomeBundle.putLong("beg_date", begDate.getTime());
			incomeBundle.putLong("end_date", endDate.getTime());
			BaseFragment incomeFragment = new IncomeTransactionsFragment();
			incomeFragment.setArguments(incomeBundle);
			simplePageAdapter.addFragment(incomeFragment);

			Bundle transferInsBundle = new Bundle();
			transferInsBundle.putString("viewType", "transfer-ins");
			transferInsBundle.putString("period_type", periodType);
			transferInsBundle.putLong("beg_date", begDate.getTime());
			transferInsBundle.putLong("end_date", endDate.getTime());
			BaseFragment transferInsFragment = new TransferInsTransactionsFragment();
			transferInsFragment.setArguments(transferInsBundle);
			// Added second, so this page sits at position 1, matching the Transfer Ins title and
			// getTabIndex.
			simplePageAdapter.addFragment(transferInsFragment);
		}
		else{
			refreshView();
		}

	}

	@Override
	protected List<TabInfo> getTabs() {
		if(tabInfoList.isEmpty()) {
			TabInfo spendTabinfo = new TabInfo(this, "Income", null, 0);
			tabInfoList.add(spendTabinfo);
			TabInfo transferTabinfo = new TabInfo(this, "Transfer Ins", null, 0);
			tabInfoList.add(transferTabinfo);
		}
		return tabInfoList;
	}

	@Override
	protected int getTabIndex(String tabName) {
		// Names are compared case-insensitively, and anything else, including null, falls back to
		// the first page.
		if("Income".equalsIgnoreCase(tabName)){
			return 0;
		}else if("Transfer Ins".equalsIgnoreCase(tabName)){
			return 1;
		}
		else{
			return 0;
		}
	}
}
