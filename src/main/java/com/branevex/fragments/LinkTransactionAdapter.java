package com.branevex.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * The transactions the link dialog offers: date, merchant and amount, the one chosen marked.
 */
class LinkTransactionAdapter extends ArrayAdapter<UserTransaction> {

    private final LinkTransactionDialog dialog;

    LinkTransactionAdapter(LinkTransactionDialog dialog, Context context, List<UserTransaction> transactions) {
        super(context, R.layout.split_link_txn_item, transactions);
        this.dialog = dialog;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.split_link_txn_item, parent, false);
        }
        UserTransaction txn = getItem(position);
        TextView date = (TextView) row.findViewById(R.id.txn_date);
        TextView name = (TextView) row.findViewById(R.id.txn_merchant_name);
        TextView amount = (TextView) row.findViewById(R.id.txn_amount);
        RadioButton selected = (RadioButton) row.findViewById(R.id.link_txn_selected);

        date.setText(txn.getTxnDate() != null ? LinkTransactionDialog.dateFormat.format(txn.getTxnDate()) : "");
        String merchant = txn.getMerchantName();
        if (StringUtils.isEmpty(merchant) || "unknown".equalsIgnoreCase(merchant)) {
            merchant = "credit-transaction".equalsIgnoreCase(txn.getMsgType()) ? txn.getSenderName() : txn.getReceiverName();
        }
        if (StringUtils.isEmpty(merchant) || "unknown".equalsIgnoreCase(merchant)) {
            merchant = txn.getBankName();
        }
        name.setText(merchant != null ? merchant : "");
        amount.setText(Utils.getCurrencyFormatNoDecimals().format(Math.abs(txn.getAmount())));
        if ("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
            amount.setTextColor(getContext().getResources().getColor(R.color.credit_color));
        } else {
            amount.setTextColor(getContext().getResources().getColor(R.color.debit_color));
        }
        selected.setChecked(dialog.selectedTxn != null && dialog.selectedTxn.getId() == txn.getId());
        return row;
    }
}
