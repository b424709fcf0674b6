package com.branevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.db.model.UserAccount;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * Spinner rows of the user's accounts in the given row layout (add_txn_account_item): bank logo,
 * name (the nickname, else the display name) and the short account id. With showBalance the id
 * line also gives the balance (the outstanding for a credit card).
 */
public class AccountSpinnerAdapter extends ArrayAdapter<UserAccount> {

    private final int layoutId;
    private final boolean showBalance;

    public AccountSpinnerAdapter(Context context, int layoutId, List<UserAccount> accounts, boolean showBalance) {
        super(context, layoutId, accounts);
        this.layoutId = layoutId;
        this.showBalance = showBalance;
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
        UserAccount account = getItem(position);
        TextView nameView = (TextView) row.findViewById(R.id.account_name);
        TextView idView = (TextView) row.findViewById(R.id.account_id);
        ImageView iconView = (ImageView) row.findViewById(R.id.account_icon);
        nameView.setText(StringUtils.isNotEmpty(account.getNickname()) ? account.getNickname() : account.getDisplayName(null));
        if (idView != null) {
            String id = account.getDisplayAccountId();
            StringBuilder line = new StringBuilder(id != null ? "xx" + id : "");
            if (showBalance) {
                double amount = UserAccount.TYPE_CREDIT_CARD.equals(account.getType()) ? account.getCurrentOutstanding() : account.getCurrentBalance();
                if (line.length() > 0) {
                    line.append("  ");
                }
                line.append(Utils.getCurrencyFormat().format(amount));
            }
            idView.setText(line.toString());
            idView.setVisibility(line.length() > 0 ? View.VISIBLE : View.GONE);
        }
        Utils.setBankIcon(getContext(), iconView, account, null);
        return row;
    }
}
