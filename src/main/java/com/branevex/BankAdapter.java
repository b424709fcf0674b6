package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.Bank;
import com.branevex.whizlib.R;

import java.util.List;
import java.util.Locale;

/**
 * Spinner rows of banks: the bank's icon and name, in the given row layout (add_bank_item).
 */
public class BankAdapter extends ArrayAdapter<Bank> {

    private final int layoutId;

    public BankAdapter(Context context, int layoutId, List<Bank> banks) {
        super(context, layoutId, banks);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        Bank bank = getItem(position);
        TextView nameView = (TextView) row.findViewById(R.id.bank_name);
        ImageView iconView = (ImageView) row.findViewById(R.id.bank_icon);
        nameView.setText(bank.getName());
        if (iconView != null) {
            String name = bank.getName() != null ? bank.getName().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_") : "";
            int resId = getContext().getResources().getIdentifier("bank_" + name, "drawable", getContext().getPackageName());
            iconView.setImageResource(resId > 0 ? resId : R.drawable.bank_unknown);
        }
        return row;
    }
}
