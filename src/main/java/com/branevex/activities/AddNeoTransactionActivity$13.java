/*
 * Reacts to a transaction-type pick in the type spinner and reshapes the form to match. It
 * displays the type and forces a fixed category for cash withdrawal, loan and card-bill types,
 * locking the category picker for the cash and loan groups. It also fills in or clears the
 * automatic cash merchant names, sets the payee hint, and toggles the reimbursable switch and the
 * split button. Loan types then either open loan details at once when the user's own contact is
 * verified, or go through phone verification with the type remembered for later. Non-loan types
 * tear down any loan details fragment.
 */
package com.branevex.activities;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

class AddNeoTransactionActivity$13
  implements AdapterView.OnItemSelectedListener
{
  final AddNeoTransactionActivity activity;

  AddNeoTransactionActivity$13(AddNeoTransactionActivity activity)
  {
    this.activity = activity;
  }

  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (position >= 0)
    {
      Log.i("WhizLib", "Setting item selected at: " + position);
      String txnType;
      // The position indexes the type list that the spinner shows for the account.
      if (this.activity.userAccount != null)
      {
        txnType = parent.getItemAtPosition(position).toString();
      }
      else
      {
        // Without an account, the type is treated as Spend whatever the spinner shows.
        txnType = "Spend";
      }
      this.activity.txnTypeTV.setText(txnType);
      // The category type is read before the branches so that it can be compared with the previous
      // selectedCategoryType and then stored as the new one further down.
      String categoryType = this.activity.getCurrentCategoryType();
      if ((txnType.equalsIgnoreCase("Cash Withdrawal")) || (txnType.equalsIgnoreCase("Cash Withdrawal Reversal")))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.activity);
        // Each forced category is looked up by name and kind. If the cache has no such category,
        // the default is used, so selectedCategory is not left null.
        String categoryId = cache.getCategoryKey("Cash Withdrawal", "expense");
        this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = cache.getDefaultCategory();
        this.activity.setCategoryIcon();
        // Locking the layout stops the user from changing the forced category; the general branch
        // below makes it clickable again.
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if ((txnType.equalsIgnoreCase("Loan taken")) || (txnType.equalsIgnoreCase("Loan payment/Dues received")))
      {
        MasterDataCache cache = MasterDataCache.getInstance(this.activity);
        String categoryId = cache.getCategoryKey("Loan", "transfer-in");
        this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
        if (this.activity.selectedCategory == null)
          this.activity.selectedCategory = cache.getDefaultCategory();
        this.activity.setCategoryIcon();
        this.activity.selectCategoryLayout.setClickable(false);
      }
      else if ((txnType.equalsIgnoreCase("Loan given")) || (txnType.equalsIgnoreCase("Loan/Dues paid")))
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
        // Card bill payment forces its category but keeps the picker clickable, unlike the cash
        // and loan types.
        if (txnType.equalsIgnoreCase("Credit Card bill payment"))
        {
          MasterDataCache cache = MasterDataCache.getInstance(this.activity);
          String categoryId = cache.getCategoryKey("CC Bill Payment", "transfer-out");
          this.activity.selectedCategory = ((Category)cache.getCategoryMap().get(categoryId));
          if (this.activity.selectedCategory == null)
            this.activity.selectedCategory = cache.getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        else if (!this.activity.selectedCategoryType.equalsIgnoreCase(categoryType))
        {
          // Other types fall back to the default category only when the category type has changed,
          // for example from an expense type to an income type. A pick made within the same
          // category type therefore survives.
          this.activity.selectedCategory = MasterDataCache.getInstance(this.activity).getDefaultCategory();
          this.activity.setCategoryIcon();
        }
        this.activity.selectCategoryLayout.setClickable(true);
      }
      this.activity.selectedCategoryType = categoryType;
      String merchantName = this.activity.merchantNameText.getText().toString();
      // Auto-fills only an empty field or one holding an automatic name, never a typed
      // merchant.
      if ((txnType.equalsIgnoreCase("Cash Withdrawal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
      {
        this.activity.merchantNameText.setText("Cash Withdrawal");
      }
      else if ((txnType.equalsIgnoreCase("Cash Withdrawal Reversal")) && ((StringUtils.isEmpty(merchantName)) || (merchantName.equalsIgnoreCase("Cash Withdrawal")) || (merchantName.equalsIgnoreCase("Cash Reversal"))))
      {
        this.activity.merchantNameText.setText("Cash Reversal");
      }
      else
      {
        // Leaving a cash type clears the automatic merchant names "Cash Withdrawal" and "Cash
        // Reversal", so neither sticks to a normal transaction; names the user typed are kept.
        if ((!StringUtils.isEmpty(merchantName)) && ((merchantName.equalsIgnoreCase("Cash Reversal")) || (merchantName.equalsIgnoreCase("Cash Withdrawal"))))
          this.activity.merchantNameText.setText("");
        if ((txnType.equalsIgnoreCase("Income")) || (txnType.equalsIgnoreCase("Refund")) || (txnType.equalsIgnoreCase("Transfer from another account")) || (txnType.equalsIgnoreCase("Loan taken")) || (txnType.equalsIgnoreCase("Loan payment/Dues received")))
        {
          this.activity.merchantNameText.setHint("Received From...");
        }
        else if ((txnType.equalsIgnoreCase("Spend")) || (txnType.equalsIgnoreCase("Transfer to another account")) || (txnType.equalsIgnoreCase("Loan given")) || (txnType.equalsIgnoreCase("Loan/Dues paid")) || (txnType.equalsIgnoreCase("Cash Deposit")) || (txnType.equalsIgnoreCase("Credit Card bill payment")))
        {
          this.activity.merchantNameText.setHint("Paid To...");
        }
        else if (txnType.equalsIgnoreCase("Credit Card Payment"))
        {
          // For a card payment, the hint depends on which side this account is on: a credit-card
          // account receives and a bank account pays. Any other account type keeps the previous
          // hint.
          if ("credit-card".equalsIgnoreCase(this.activity.userAccount.getType()))
            this.activity.merchantNameText.setHint("Received From...");
          else if ("bank".equalsIgnoreCase(this.activity.userAccount.getType()))
            this.activity.merchantNameText.setHint("Paid To...");
        }
      }
      if (txnType.equalsIgnoreCase("Spend"))
      {
        // For Spend, the reimbursable option is hidden when a split is active, when there is no
        // account, or when the account is labelled business. The switch is unchecked only when the
        // source is not Reimbursements, so that source keeps its flag.
        if ((this.activity.splitButtonEnabled) && (this.activity.splitNewGroupFragment != null) && (this.activity.splitNewGroupFragment.isSplitActive()) || (this.activity.userAccount == null) || ("business".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          if (!"Reimbursements".equalsIgnoreCase(this.activity.source))
            this.activity.reimbursableSwitch.setChecked(false);
          this.activity.reimbursableLayout.setVisibility(View.GONE);
        }
        else if ((this.activity.userAccount != null) && ("personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())))
        {
          // Personal accounts show the switch, and reimbursable and split exclude each other. A
          // checked switch disables split, while an unchecked one enables split and shows the
          // split container.
          this.activity.reimbursableLayout.setVisibility(0);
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
        // Every type other than Spend clears the reimbursable flag and fully disables split.
        this.activity.reimbursableSwitch.setChecked(false);
        this.activity.reimbursableLayout.setVisibility(View.GONE);
        this.activity.splitButtonEnabled = false;
        this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
        this.activity.splitTxnContainer.setVisibility(View.GONE);
      }
      // Past this check, only the four loan types remain.
      if ((!txnType.equalsIgnoreCase("Loan taken")) && (!txnType.equalsIgnoreCase("Loan given")) && (!txnType.equalsIgnoreCase("Loan payment/Dues received")) && (!txnType.equalsIgnoreCase("Loan/Dues paid")))
      {
        if (this.activity.loanDetailsFragment != null)
        {
          // The fragment is removed and the field set to null, so a later loan pick builds a fresh
          // one.
          this.activity.getSupportFragmentManager().beginTransaction().remove(this.activity.loanDetailsFragment).commit();
          this.activity.loanDetailsFragment = null;
        }
        this.activity.contactSelectionContainer.setVisibility(View.GONE);
        this.activity.paidToContainer.setVisibility(View.VISIBLE);
        return;
      }
      // A loan of this type already shown (set up on opening or replayed after verification)
      // keeps its contact.
      if ((this.activity.loanDetailsFragment != null) && (txnType.equals(this.activity.loanDetailsFragment.getArguments().getString("PROPERTY_LOAN_TYPE"))))
        return;
      // With a verified own contact, the loan starts at once with no sender or receiver account.
      if ((this.activity.meContact != null) && (this.activity.meContact.isVerified()))
      {
        this.activity.startLoaning(txnType, null, null);
        return;
      }
      // Loans need a verified phone number first; resume the loan after verification
      this.activity.spinnerTxnTypeNames.setSelection(0);
      Intent intent = new Intent(this.activity, PhoneNumberVerificationActivity.class);
      intent.putExtra("source", "Loan");
      // These resume fields carry the loan type, with no accounts, back to the activity for when
      // verification returns.
      this.activity.loanTxnTypeOnResume = txnType;
      this.activity.senderAccountIdOnResume = null;
      this.activity.receiverAccountIdOnResume = null;
      // 902 is the request code under which the verification result comes back.
      this.activity.startActivityForResult(intent, 902);
    }
  }

  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
