package com.branevex.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

/**
 * Keeps category, merchant field, reimbursable and split controls consistent with the chosen
 * transaction type.
 */
class AddNeoTransactionActivity$13
  implements AdapterView.OnItemSelectedListener
{
  final AddNeoTransactionActivity this$0;

  AddNeoTransactionActivity$13(AddNeoTransactionActivity activity)
  {
    this.this$0 = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Negative positions are ignored.
    if (position >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + position);
      String txnType;
      // The position indexes the type list that the spinner shows for the account.
      if (this.this$0.userAccount != null)
      {
        txnType = parent.getItemAtPosition(position).toString();
      }
      else
      {
        // Without an account every selection is treated as "Spend".
        txnType = "Spend";
      }
      this.this$0.txnTypeTV.setText(txnType);
      String categoryType = this.this$0.getCurrentCategoryType();
      // Withdrawal types force their category and lock the picker; a failed lookup falls back to
      // the default category.
      if ((txnType.equalsIgnoreCase("Cash Withdrawal")) || (txnType.equalsIgnoreCase("Cash Withdrawal Reversal")))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.this$0);
        String categoryId = cache.getCategoryKey("Cash Withdrawal", "expense");
        this.this$0.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.this$0.selectedCategory == null)
          this.this$0.selectedCategory = cache.getDefaultCategory();
        this.this$0.setCategoryIcon();
        this.this$0.selectCategoryLayout.setClickable(false);
      }
      else if ((txnType.equalsIgnoreCase("Loan taken")) || (txnType.equalsIgnoreCase("Loan payment/Dues received")))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.this$0);
        String categoryId = cache.getCategoryKey("Loan", "transfer-in");
        this.this$0.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.this$0.selectedCategory == null)
          this.this$0.selectedCategory = cache.getDefaultCategory();
        this.this$0.setCategoryIcon();
        this.this$0.selectCategoryLayout.setClickable(false);
      }
      else if ((txnType.equalsIgnoreCase("Loan given")) || (txnType.equalsIgnoreCase("Loan/Dues paid")))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.this$0);
        String categoryId = cache.getCategoryKey("Loan", "transfer-out");
        this.this$0.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.this$0.selectedCategory == null)
          this.this$0.selectedCategory = cache.getDefaultCategory();
        this.this$0.setCategoryIcon();
        this.this$0.selectCategoryLayout.setClickable(false);
      }
      else
      {
        // Bill payment sets its category but leaves the picker clickable.
        if (txnType.equalsIgnoreCase("Credit Card bill payment"))
        {
          MasterDataCache cache = MasterDataCache.getInstance(this.this$0);
          String categoryId = cache.getCategoryKey("CC Bill Payment", "transfer-out");
          this.this$0.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
          if (this.this$0.selectedCategory == null)
            this.this$0.selectedCategory = cache.getDefaultCategory();
          this.this$0.setCategoryIcon();
        }
        else if (!this.this$0.selectedCategoryType.equalsIgnoreCase(categoryType))
        {
          this.this$0.selectedCategory = MasterDataCache.getInstance(this.this$0).getDefaultCategory();
          this.this$0.setCategoryIcon();
        }
        this.this$0.selectCategoryLayout.setClickable(true);
      }
      // Remembered so the next selection can detect a category type change.
      this.this$0.selectedCategoryType = categoryType;
      String merchantName = this.this$0.merchantNameText.getText().toString();
      // Auto-fills only an empty field or one holding an automatic name, never a typed
      // merchant.
      if ((txnType.equalsIgnoreCase("Cash Withdrawal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
      {
        this.this$0.merchantNameText.setText("Cash Withdrawal");
      }
      else if ((txnType.equalsIgnoreCase("Cash Withdrawal Reversal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Withdrawal")) || (merchantName.equalsIgnoreCase("Cash Reversal"))))
      {
        this.this$0.merchantNameText.setText("Cash Reversal");
      }
      else
      {
        // Leaving the withdrawal types clears the automatic names but keeps typed ones.
        if ((!StringUtils.isEmpty(merchantName)) && ((merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
          this.this$0.merchantNameText.setText("");
        if ((txnType.equalsIgnoreCase("Income")) || (txnType.equalsIgnoreCase("Refund")) || (txnType.equalsIgnoreCase("Transfer from another account")) || (txnType.equalsIgnoreCase("Loan taken")) || (txnType.equalsIgnoreCase("Loan payment/Dues received")))
        {
          this.this$0.merchantNameText.setHint("Received From...");
        }
        else if ((txnType.equalsIgnoreCase("Spend")) || (txnType.equalsIgnoreCase("Transfer to another account")) || (txnType.equalsIgnoreCase("Loan given")) || (txnType.equalsIgnoreCase("Loan/Dues paid")) || (txnType.equalsIgnoreCase("Cash Deposit")) || (txnType.equalsIgnoreCase("Credit Card bill payment")))
        {
          this.this$0.merchantNameText.setHint("Paid To...");
        }
        else if (txnType.equalsIgnoreCase("Credit Card Payment"))
        {
          // Any other account type leaves the hint unchanged.
          if ("credit-card".equalsIgnoreCase(this.this$0.userAccount.getType()))
            this.this$0.merchantNameText.setHint("Received From...");
          else if ("bank".equalsIgnoreCase(this.this$0.userAccount.getType()))
            this.this$0.merchantNameText.setHint("Paid To...");
        }
      }
      if (txnType.equalsIgnoreCase("Spend"))
      {
        // Reimbursable is hidden when a split exists, there is no account, or the account is
        // labelled "business".
        if ((this.this$0.splitButtonEnabled) && (this.this$0.splitNewGroupFragment != null) && (this.this$0.splitNewGroupFragment.isSplitActive()) || (this.this$0.userAccount == null) || ("business".equalsIgnoreCase(this.this$0.userAccount.getSystemLabel())))
        {
          // Outside the "Reimbursements" source the switch is also unchecked.
          if (!"Reimbursements".equalsIgnoreCase(this.this$0.source))
            this.this$0.reimbursableSwitch.setChecked(false);
          this.this$0.reimbursableLayout.setVisibility(View.GONE);
        }
        else if ((this.this$0.userAccount != null) && ("personal".equalsIgnoreCase(this.this$0.userAccount.getSystemLabel())))
        {
          this.this$0.reimbursableLayout.setVisibility(0);
          // A reimbursable spend cannot be split; the two options exclude each other.
          if (this.this$0.reimbursableSwitch.isChecked())
          {
            this.this$0.splitButtonEnabled = false;
            this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_disabled));
          }
          else
          {
            this.this$0.splitButtonEnabled = true;
            this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_active));
            this.this$0.splitTxnContainer.setVisibility(View.VISIBLE);
          }
        }
      }
      else
      {
        // Non-spend types can be neither reimbursable nor split.
        this.this$0.reimbursableSwitch.setChecked(false);
        this.this$0.reimbursableLayout.setVisibility(View.GONE);
        this.this$0.splitButtonEnabled = false;
        this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_disabled));
        this.this$0.splitTxnContainer.setVisibility(View.GONE);
      }
      if ((!txnType.equalsIgnoreCase("Loan taken")) && (!txnType.equalsIgnoreCase("Loan given")) && (!txnType.equalsIgnoreCase("Loan payment/Dues received")) && (!txnType.equalsIgnoreCase("Loan/Dues paid")))
      {
        if (this.this$0.loanDetailsFragment != null)
        {
          // Dropped and nulled so a later loan type starts with a fresh fragment.
          this.this$0.getSupportFragmentManager().beginTransaction().remove(this.this$0.loanDetailsFragment).commit();
          this.this$0.loanDetailsFragment = null;
        }
        this.this$0.contactSelectionContainer.setVisibility(View.GONE);
        this.this$0.paidToContainer.setVisibility(View.VISIBLE);
        return;
      }
      // A loan of this type already shown (set up on opening or replayed after verification)
      // keeps its contact.
      if ((this.this$0.loanDetailsFragment != null) && (txnType.equals(this.this$0.loanDetailsFragment.getArguments().getString("PROPERTY_LOAN_TYPE"))))
        return;
      // Loans start at once only for a verified own contact.
      if ((this.this$0.meContact != null) && (this.this$0.meContact.isVerified()))
      {
        this.this$0.startLoaning(txnType, null, null);
        return;
      }
      // Loans need a verified phone number first; resume the loan after verification
      this.this$0.spinnerTxnTypeNames.setSelection(0);
      Intent intent = new Intent(this.this$0, PhoneNumberVerificationActivity.class);
      intent.putExtra("source", "Loan");
      // The pending loan type is stored, with account ids cleared, so the loan can resume after
      // verification.
      this.this$0.loanTxnTypeOnResume = txnType;
      this.this$0.senderAccountIdOnResume = null;
      this.this$0.receiverAccountIdOnResume = null;
      this.this$0.startActivityForResult(intent, 902);
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
