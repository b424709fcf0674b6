package com.branevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The expenses of one month of a split group: what for, when, who paid how much, and the user's
 * share (the split row the fragment attached for the user).
 */
public class MonthlyTransactionsAdapter extends ArrayAdapter<SplitTransactionData> {

    private final Contact me;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    public MonthlyTransactionsAdapter(Context context, int resource, List<SplitTransactionData> transactions, Contact me) {
        super(context, resource == 0 ? R.layout.split_timeline_item : resource,
                transactions != null ? transactions : new ArrayList<SplitTransactionData>());
        this.me = me;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.split_timeline_item, parent, false);
        }
        SplitTransactionData data = getItem(position);
        TextView description = (TextView) row.findViewById(R.id.paidFor);
        TextView date = (TextView) row.findViewById(R.id.txnDate);
        TextView whoPaid = (TextView) row.findViewById(R.id.whoPaid);
        TextView spend = (TextView) row.findViewById(R.id.spendAmount);
        TextView share = (TextView) row.findViewById(R.id.splitAmount);

        description.setText(data.getShortDescription());
        date.setText(dateFormat.format(new Date(data.getTransactionDate())));
        boolean paidByMe = me != null && me.getPhoneNumber() != null && me.getPhoneNumber().equals(data.getPaidBy());
        whoPaid.setText(paidByMe ? "You paid" : data.getPaidBy() + " paid");
        spend.setText(Utils.getCurrencyFormatNoDecimals().format(data.getOriginalPaymentAmount()));
        if (data.getSplitTransaction() != null) {
            share.setText("Your share " + Utils.getCurrencyFormatNoDecimals().format(data.getSplitTransaction().getSplitAmount()));
            share.setTextColor(getContext().getResources().getColor(paidByMe ? R.color.credit_color : R.color.debit_color));
        } else {
            share.setText("");
        }
        return row;
    }
}
