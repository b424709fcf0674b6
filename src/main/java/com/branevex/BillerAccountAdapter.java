package com.branevex;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The user's billers for the link biller spinner: name, account id and, when the biller has a
 * bill near the transaction, that bill's amount and due date. The last row, a biller without an
 * id, offers to add a new biller.
 */
public class BillerAccountAdapter extends ArrayAdapter<UserBiller> {

    private final int layoutId;
    private final SparseArray<UserBill> billsByBiller;
    private final SimpleDateFormat dueFormat = new SimpleDateFormat("dd MMM");

    public BillerAccountAdapter(Context context, int layoutId, List<UserBiller> billers, SparseArray<UserBill> billsByBiller) {
        super(context, layoutId, billers);
        this.layoutId = layoutId;
        this.billsByBiller = billsByBiller;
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
        UserBiller biller = getItem(position);
        TextView name = (TextView) row.findViewById(R.id.account_name);
        TextView details = (TextView) row.findViewById(R.id.account_id);
        ImageView icon = (ImageView) row.findViewById(R.id.account_icon);
        if (biller.getId() <= 0) {
            name.setText(R.string.bills_add_new_biller);
            if (details != null) {
                details.setVisibility(View.GONE);
            }
            if (icon != null) {
                icon.setImageResource(R.drawable.bills_add_icon);
            }
            return row;
        }
        name.setText(biller.getDisplayName());
        if (details != null) {
            StringBuilder line = new StringBuilder();
            if (StringUtils.isNotEmpty(biller.getBillerAccountId())) {
                line.append("x").append(biller.getBillerAccountId());
            }
            UserBill bill = billsByBiller != null ? billsByBiller.get(biller.getId()) : null;
            if (bill != null) {
                if (line.length() > 0) {
                    line.append("  ");
                }
                line.append(Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()));
                if (bill.getDueDate() != null) {
                    line.append(" due ").append(dueFormat.format(bill.getDueDate()));
                }
            }
            details.setText(line.toString());
            details.setVisibility(line.length() > 0 ? View.VISIBLE : View.GONE);
        }
        if (icon != null) {
            Utils.setBillerIcon(getContext(), icon, biller);
        }
        return row;
    }
}
