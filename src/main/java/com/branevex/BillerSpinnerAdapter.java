package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.Biller;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * The billers of one bill type, for the biller spinner: the bills icon and the biller's name.
 */
public class BillerSpinnerAdapter extends ArrayAdapter<Biller> {

    private final int layoutId;

    public BillerSpinnerAdapter(Context context, int layoutId, List<Biller> billers) {
        super(context, layoutId, billers);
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
        Biller biller = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.bank_name);
        ImageView icon = (ImageView) row.findViewById(R.id.bank_icon);
        name.setText(biller.getName());
        if (icon != null) {
            icon.setImageResource(R.drawable.icon_cat_billsutilities);
        }
        return row;
    }
}
