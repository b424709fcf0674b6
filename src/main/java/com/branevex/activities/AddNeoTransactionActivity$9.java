package com.branevex.activities;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

class AddNeoTransactionActivity$9 implements AdapterView.OnItemSelectedListener {
    final AddNeoTransactionActivity this$0;
    final List val$uaAdapterList;

    AddNeoTransactionActivity$9(AddNeoTransactionActivity activity, List uaAdapterList) {
        this.this$0 = activity;
        this.val$uaAdapterList = uaAdapterList;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The first spinner entry is a placeholder, so shift by one
        int index = position - 1;
        // Position 0 yields -1, which clears the account instead of indexing the list.
        if(index >= 0) {
            Log.i("WhizLib", "Setting item selected at: " + index);
            this.this$0.userAccount = ((UserAccount)this.val$uaAdapterList.get(index));
            this.this$0.accountNameTV.setText(this.this$0.getAccountName(this.this$0.userAccount));
            // The transaction-type list is swapped only when no split transaction is loaded and
            // there is either no other phone number or amountOwed is -1.
            if((this.this$0.splitTransaction == null || this.this$0.splitTransactionData == null) && (StringUtils.isEmpty(this.this$0.otherPhoneNumber) || this.this$0.amountOwed == -1.0)) {
                // Cash is matched by account id, while credit cards are matched by account type.
                if("cash".equalsIgnoreCase(this.this$0.userAccount.getId())) {
                    this.this$0.setTxnTypeAdapater(this.this$0.cashAccountTransactionTypes);
                }
                else if("credit-card".equalsIgnoreCase(this.this$0.userAccount.getType())) {
                    this.this$0.setTxnTypeAdapater(this.this$0.creditAccountTransactionTypes);
                }
                else {
                    this.this$0.setTxnTypeAdapater(this.this$0.debitAccountTransactionTypes);
                }
            }

            this.this$0.selectionIndex = index;
        }
        else {
            Log.i("WhizLib", "No account selected");
            this.this$0.userAccount = null;
        }

        // && binds before ||. Reimbursable is hidden when split is active, no account is chosen,
        // or the account is business.
        if(this.this$0.splitButtonEnabled && this.this$0.splitNewGroupFragment != null && this.this$0.splitNewGroupFragment.isSplitActive() || this.this$0.userAccount == null || "business".equalsIgnoreCase(this.this$0.userAccount.getSystemLabel())) {
            // Coming from Reimbursements, the switch keeps its state even while hidden.
            if(!"Reimbursements".equalsIgnoreCase(this.this$0.source)) {
                this.this$0.reimbursableSwitch.setChecked(false);
            }

            this.this$0.reimbursableLayout.setVisibility(View.GONE);
        }
        else if(this.this$0.userAccount != null && "personal".equalsIgnoreCase(this.this$0.userAccount.getSystemLabel())) {
            this.this$0.reimbursableLayout.setVisibility(View.VISIBLE);
            // Re-applies the reimbursable/split exclusivity used by the switch listener.
            if(this.this$0.reimbursableSwitch.isChecked()) {
                this.this$0.splitButtonEnabled = false;
                this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_disabled));
            }
            else {
                this.this$0.splitButtonEnabled = true;
                this.this$0.iconSplit.setImageDrawable(this.this$0.getResources().getDrawable(R.drawable.ic_split_active));
                this.this$0.splitTxnContainer.setVisibility(View.VISIBLE);
            }
        }

        // Spend type appears only with business accounts and a chosen account. The text offers the
        // label opposite to the account's.
        if(this.this$0.hasBusinessAccounts && this.this$0.userAccount != null) {
            this.this$0.spendTypeLayout.setVisibility(View.VISIBLE);
            if("personal".equalsIgnoreCase(this.this$0.userAccount.getSystemLabel())) {
                this.this$0.spendTypeTV.setText("Mark as business spend");
            }
            else {
                this.this$0.spendTypeTV.setText("Mark as personal spend");
            }

            return;
        }

        // Otherwise the row is hidden and reset to unchecked, so no stale choice survives.
        this.this$0.spendTypeLayout.setVisibility(View.GONE);
        this.this$0.spendTypeSwitch.setChecked(false);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
