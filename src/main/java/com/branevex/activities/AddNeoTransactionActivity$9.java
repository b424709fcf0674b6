/*
 * Handles a choice in the account spinner. It records the chosen account and index on the activity
 * and picks the transaction-type list for that kind of account. It then shows or hides the
 * reimbursable row, updates the split control, and sets up the spend-type row. Position 0 is a
 * placeholder that clears userAccount, and the later branches react to that.
 */
package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

class AddNeoTransactionActivity$9 implements AdapterView.OnItemSelectedListener {
    final AddNeoTransactionActivity activity;
    /**
     * Accounts in spinner order without the placeholder, so spinner position p maps to entry p -
     * 1.
     */
    final List uaAdapterList;

    AddNeoTransactionActivity$9(AddNeoTransactionActivity activity, List uaAdapterList) {
        this.activity = activity;
        this.uaAdapterList = uaAdapterList;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first spinner entry is a placeholder, so shift by one
        int index = position - 1;
        if(index >= 0) {
            Log.i("WhizLib", "Setting item selected at: " + index);
            this.activity.userAccount = ((UserAccount)this.uaAdapterList.get(index));
            this.activity.accountNameTV.setText(this.activity.getAccountName(this.activity.userAccount));
            // Types are reset only when split data is incomplete and either no other phone number
            // is set or amountOwed equals -1.0.
            if((this.activity.splitTransaction == null || this.activity.splitTransactionData == null) && (StringUtils.isEmpty(this.activity.otherPhoneNumber) || this.activity.amountOwed == -1.0)) {
                // A cash account is detected by its id, a credit card by its type; anything else
                // gets the debit list.
                if("cash".equalsIgnoreCase(this.activity.userAccount.getId())) {
                    this.activity.setTxnTypeAdapater(this.activity.cashAccountTransactionTypes);
                }
                else if("credit-card".equalsIgnoreCase(this.activity.userAccount.getType())) {
                    this.activity.setTxnTypeAdapater(this.activity.creditAccountTransactionTypes);
                }
                else {
                    this.activity.setTxnTypeAdapater(this.activity.debitAccountTransactionTypes);
                }
            }

            this.activity.selectionIndex = index;
        }
        else {
            Log.i("WhizLib", "No account selected");
            this.activity.userAccount = null;
        }

        // && binds tighter than ||, so this runs when split is enabled and active, or when no
        // account is chosen, or when the label is business.
        if(this.activity.splitButtonEnabled && this.activity.splitNewGroupFragment != null && this.activity.splitNewGroupFragment.isSplitActive() || this.activity.userAccount == null || "business".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())) {
            // The reimbursable switch stays as it is when the source is Reimbursements; in every
            // other case it is cleared.
            if(!"Reimbursements".equalsIgnoreCase(this.activity.source)) {
                this.activity.reimbursableSwitch.setChecked(false);
            }

            this.activity.reimbursableLayout.setVisibility(View.GONE);
        }
        else if(this.activity.userAccount != null && "personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())) {
            this.activity.reimbursableLayout.setVisibility(View.VISIBLE);
            // Re-applies the split state from the current switch value, because the switch may
            // already be checked.
            if(this.activity.reimbursableSwitch.isChecked()) {
                this.activity.splitButtonEnabled = false;
                this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_disabled));
            }
            else {
                this.activity.splitButtonEnabled = true;
                this.activity.iconSplit.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_split_active));
                this.activity.splitTxnContainer.setVisibility(View.VISIBLE);
            }
        }

        // This row appears only when business accounts exist and an account is chosen. Its text
        // offers the opposite label, so any non-personal label gets the personal text.
        if(this.activity.hasBusinessAccounts && this.activity.userAccount != null) {
            this.activity.spendTypeLayout.setVisibility(View.VISIBLE);
            if("personal".equalsIgnoreCase(this.activity.userAccount.getSystemLabel())) {
                this.activity.spendTypeTV.setText("Mark as business spend");
            }
            else {
                this.activity.spendTypeTV.setText("Mark as personal spend");
            }

            // Returning here skips the hide-and-reset steps below.
            return;
        }

        // With no business accounts or no account, the row is hidden and its switch is cleared.
        this.activity.spendTypeLayout.setVisibility(View.GONE);
        this.activity.spendTypeSwitch.setChecked(false);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
