package com.branevex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.NoDataFlowActivity;
import com.branevex.activities.SendFeedbackActivity;
import com.branevex.db.model.Bank;
import com.branevex.db.model.UserAccount;
import com.branevex.whizlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Banks of the no-data flow, with "Popular Banks" and "All Banks" header rows. Tapping a bank
 * asks it for the balance (SMSBankingDialog in no-data mode); "Other" asks the user to tell us
 * their bank through feedback.
 */
class BankListAdapter extends ArrayAdapter<Bank> {

    private final NoDataFragmentSelectBank fragment;

    BankListAdapter(NoDataFragmentSelectBank fragment, Context context, int resource, int textViewResourceId, List<Bank> banks) {
        super(context, R.layout.bank_list_item, banks);
        this.fragment = fragment;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.bank_list_item, parent, false);
        final Bank bank = getItem(position);
        TextView headerView = (TextView) row.findViewById(R.id.bank_list_header);
        View bankRow = row.findViewById(R.id.bank_row);
        if (bank.isHeader()) {
            headerView.setText(bank.getName());
            headerView.setVisibility(View.VISIBLE);
            bankRow.setVisibility(View.GONE);
            row.setOnClickListener(null);
            return row;
        }
        headerView.setVisibility(View.GONE);
        bankRow.setVisibility(View.VISIBLE);
        ((TextView) row.findViewById(R.id.bank_name)).setText(bank.getName());
        ImageView iconView = (ImageView) row.findViewById(R.id.bank_icon);
        String name = bank.getName() != null ? bank.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") : "";
        int resId = getContext().getResources().getIdentifier("bank_" + name, "drawable", getContext().getPackageName());
        iconView.setImageResource(resId > 0 ? resId : R.drawable.bank_unknown);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBankSelected(bank);
            }
        });
        return row;
    }

    final void onBankSelected(Bank bank) {
        if (fragment.activity == null) {
            return;
        }
        Bundle event = new Bundle();
        event.putString("Bank", bank.getName());
        fragment.activity.logEvent("No Data - Bank Selected", event);
        // "Other" is the row added after the known banks; it has no id.
        if (bank.getId() == null) {
            Intent intent = new Intent(fragment.activity, SendFeedbackActivity.class);
            intent.putExtra("PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED", true);
            fragment.activity.startActivity(intent);
            return;
        }
        Utils.putString(fragment.activity, "PROPERTY_NODATAFLOW_BANK", bank.getName());
        Utils.putBoolean(fragment.activity, "PROPERTY_NODATAFLOW_BALANCE_REQUESTED", true);
        SMSBankingDialog dialog = new SMSBankingDialog();
        Bundle args = new Bundle();
        args.putString("templateType", "BALANCE");
        args.putBoolean("noDataFlow", true);
        args.putBoolean("noDataFlowSmsBankingRegistrationSmsNotPresent",
                fragment.bankSelectionType == NoDataFlowActivity.BANK_SELECTION_TYPE_SMS_BANKING_NOT_PRESENT);
        dialog.setArguments(args);
        FragmentManager fm = fragment.activity.getSupportFragmentManager();
        dialog.show(fm, "sms-banking-dialog");
        // setup needs the views that the dialog makes when it is shown.
        fm.executePendingTransactions();
        dialog.setup(fragment.activity, bank, null, bank.getSmsTemplate("BALANCE"), new ArrayList<UserAccount>());
    }
}
