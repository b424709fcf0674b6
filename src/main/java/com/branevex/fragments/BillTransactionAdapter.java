package com.branevex.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * The transactions that may have paid a bill, each with a tick when picked. The first row, the
 * cash placeholder, shows its text alone.
 */
final class BillTransactionAdapter extends BaseAdapter {

    final BillPaidMarkerDialog dialog;
    private final Context context;
    private final List<UserTransaction> transactions;

    BillTransactionAdapter(BillPaidMarkerDialog dialog, Context context, List<UserTransaction> transactions) {
        this.dialog = dialog;
        this.context = context;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public UserTransaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return transactions.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.bills_payment_choice_item, parent, false);
        UserTransaction txn = transactions.get(position);
        CheckBox picked = (CheckBox) row.findViewById(R.id.bill_payment_checkbox);
        TextView merchant = (TextView) row.findViewById(R.id.txnMerchantName);
        TextView details = (TextView) row.findViewById(R.id.txnDate);
        TextView amount = (TextView) row.findViewById(R.id.txnAmount);
        picked.setChecked(dialog.selectedIds.contains(txn.getId()));
        String name = txn.getMerchantName();
        if (StringUtils.isEmptyOrUnknown(name)) {
            name = txn.getReceiverName();
        }
        merchant.setText(name);
        if (txn.getTxnDate() != null) {
            details.setVisibility(View.VISIBLE);
            details.setText(BillPaidMarkerDialog.dateFormat.format(txn.getTxnDate())
                    + (StringUtils.isNotEmpty(txn.getAccountName()) ? "  " + txn.getAccountName() : ""));
            amount.setVisibility(View.VISIBLE);
            amount.setText(Utils.getCurrencyFormatNoDecimals().format(txn.getAmount()));
        } else {
            details.setVisibility(View.GONE);
            amount.setVisibility(View.GONE);
        }
        return row;
    }
}
