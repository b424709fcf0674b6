/*
 * Reconfigures the edit form whenever a transaction type is chosen in the type spinner. The type
 * text drives, in order, the merchant prefill and hint, the reimbursable switch and split button,
 * a fixed or free category, and whether loan details or the paid-to row are shown. It writes many
 * activity fields, so the split flags and category set here are what later screen actions see.
 * selectedCategoryType is stored on every selection so the next change can tell whether the
 * category type moved.
 */
package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

class EditNeoTransactionActivity$12
  implements AdapterView.OnItemSelectedListener
{
  final EditNeoTransactionActivity activity;

  EditNeoTransactionActivity$12(EditNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (position >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + position);
      // The spinner position indexes txnTypeList directly, with no header offset.
      String txnType = (String)this.activity.txnTypeList.get(position);
      this.activity.txnTypeTV.setText(txnType);
      String merchantName = this.activity.merchantNameText.getText().toString();
      // Cash types prefill the merchant only when it is empty or holds a cash label, so names the
      // user typed are kept.
      if (("Cash Withdrawal".equalsIgnoreCase(txnType)) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
      {
        this.activity.merchantNameText.setText("Cash Withdrawal");
      }
      else if (("Cash Withdrawal Reversal".equalsIgnoreCase(txnType)) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Withdrawal")) || (merchantName.equalsIgnoreCase("Cash Reversal"))))
      {
        this.activity.merchantNameText.setText("Cash Reversal");
      }
      else
      {
        // Moving off a cash type clears a merchant that still holds a cash label, so such a label
        // does not carry over to other types.
        if ((!StringUtils.isEmpty(merchantName)) && (("Cash Reversal".equalsIgnoreCase(merchantName)) || ("Cash Withdrawal".equalsIgnoreCase(merchantName))))
          this.activity.merchantNameText.setText("");
        // Incoming types get a received-from hint; a type matching none of the three groups keeps
        // whatever hint was set before.
        if (("Income".equalsIgnoreCase(txnType)) || ("Refund".equalsIgnoreCase(txnType)) || ("Transfer from another account".equalsIgnoreCase(txnType)) || ("Loan taken".equalsIgnoreCase(txnType)) || ("Loan payment/Dues received".equalsIgnoreCase(txnType)))
        {
          this.activity.merchantNameText.setHint("Received From...");
        }
        else if (("Spend".equalsIgnoreCase(txnType)) || ("Transfer to another account".equalsIgnoreCase(txnType)) || ("Loan given".equalsIgnoreCase(txnType)) || ("Loan/Dues paid".equalsIgnoreCase(txnType)) || ("Credit Card bill payment".equalsIgnoreCase(txnType)))
        {
          this.activity.merchantNameText.setHint("Paid To...");
        }
        else if ("Credit Card Payment".equalsIgnoreCase(txnType))
        {
          // The same type reads as incoming on a credit-card account and as outgoing on any other
          // account or when none is loaded.
          if ((this.activity.userAccount != null) && ("credit-card".equalsIgnoreCase(this.activity.userAccount.getType())))
            this.activity.merchantNameText.setHint("Received From...");
          else
            this.activity.merchantNameText.setHint("Paid To...");
        }
      }
      if ("Spend".equalsIgnoreCase(txnType))
      {
        // Reimbursable is unchecked and hidden when a split is active, when no account is loaded,
        // or when the account's system label is business.
        if (((this.activity.splitButtonEnabled) && (this.activity.splitNewGroupFragment != null) && (this.activity.splitNewGroupFragment.isSplitActive())) || (this.activity.userAccount == null) || ("business".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          this.activity.reimbursableSwitch.setChecked(false);
          this.activity.reimbursableLayout.setVisibility(View.GONE);
        }
        else if ((this.activity.userAccount != null) && ("personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          this.activity.reimbursableLayout.setVisibility(View.VISIBLE);
          // Reimbursable and split exclude each other: a checked switch disables the split button,
          // an unchecked one enables it and shows the split container.
          if (this.activity.reimbursableSwitch.isChecked())
          {
            this.activity.splitButtonEnabled = false;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
          }
          else
          {
            this.activity.splitButtonEnabled = true;
            this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_active));
            this.activity.splitTxnContainer.setVisibility(View.VISIBLE);
          }
        }
      }
      else
      {
        // Any type other than Spend drops the in-memory split members and disables splitting, so a
        // split built under Spend does not survive a type change.
        this.activity.reimbursableSwitch.setChecked(false);
        this.activity.reimbursableLayout.setVisibility(View.GONE);
        this.activity.splitGroupMembersInMemory = null;
        this.activity.meInMemory = null;
        this.activity.splitButtonEnabled = false;
        this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
        this.activity.splitTxnContainer.setVisibility(View.GONE);
      }
      // Read before selectedCategoryType is overwritten, so the fallback branch compares the
      // previous category type with the current one.
      String currentCategoryType = this.activity.getCurrentCategoryType();
      if (("Cash Withdrawal".equalsIgnoreCase(txnType)) || ("Cash Withdrawal Reversal".equalsIgnoreCase(txnType)))
      {
        // Cash types force the expense category keyed Cash Withdrawal, use the default category if
        // the cache has no match, and lock the picker.
        MasterDataCache cache = MasterDataCache.getInstance(this.activity);
        String categoryId = cache.getCategoryKey("Cash Withdrawal", "expense");
        this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = cache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if (("Loan taken".equalsIgnoreCase(txnType)) || ("Loan payment/Dues received".equalsIgnoreCase(txnType)))
      {
        // Incoming loan types get the transfer-in Loan category, with the same fallback and locked
        // picker.
        MasterDataCache cache = MasterDataCache.getInstance(this.activity);
        String categoryId = cache.getCategoryKey("Loan", "transfer-in");
        this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = cache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if (("Loan given".equalsIgnoreCase(txnType)) || ("Loan/Dues paid".equalsIgnoreCase(txnType)))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.activity);
        String categoryId = cache.getCategoryKey("Loan", "transfer-out");
        this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = cache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else
      {
        // A card bill payment also gets a fixed category but, unlike the cash and loan cases,
        // leaves the picker clickable.
        if ("Credit Card bill payment".equalsIgnoreCase(txnType))
        {
          MasterDataCache cache = MasterDataCache.getInstance(this.activity);
          String categoryId = cache.getCategoryKey("CC Bill Payment", "transfer-out");
          this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
          if (this.activity.selectedCategory == null)
            this.activity.selectedCategory = cache.getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        else if (!this.activity.selectedCategoryType.equalsIgnoreCase(currentCategoryType))
        {
          this.activity.selectedCategory = MasterDataCache.getInstance(this.activity).getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        this.activity.selectCategoryLayout.setClickable(true);
      }
      this.activity.selectedCategoryType = currentCategoryType;
      // Non-loan types hide the contact picker, remove any loan details fragment and show the
      // paid-to row, then return early.
      if ((!"Loan taken".equalsIgnoreCase(txnType)) && (!"Loan given".equalsIgnoreCase(txnType)) && (!"Loan payment/Dues received".equalsIgnoreCase(txnType)) && (!"Loan/Dues paid".equalsIgnoreCase(txnType)))
      {
        this.activity.contactSelectionContainer.setVisibility(View.GONE);
        if (this.activity.loanDetailsFragment != null)
        {
          this.activity.getSupportFragmentManager().beginTransaction().remove(this.activity.loanDetailsFragment).commit();
          // Clearing the field stops a later selection from removing the same fragment again.
          this.activity.loanDetailsFragment = null;
        }
        this.activity.paidToContainer.setVisibility(View.VISIBLE);
        return;
      }
      // Only the four loan types reach this call.
      this.activity.showLoanFragment(txnType, false);
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
