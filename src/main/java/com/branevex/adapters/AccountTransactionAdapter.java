package com.branevex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of transactions with their category, counterparty, date, account and amount. The
 * reimbursement lists wrap it in their section adapters.
 */
public class AccountTransactionAdapter extends RecyclerView.Adapter<AccountTransactionAdapter.ViewHolder> {

    private final Context context;
    private List<UserTransaction> transactions = new ArrayList<UserTransaction>();
    private Map<String, UserAccount> accountsById;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final View labelIndicator;
        final ImageView categoryIcon;
        final TextView merchantName;
        final TextView categoryName;
        final TextView date;
        final TextView accountName;
        final TextView amount;
        final TextView note;

        public ViewHolder(View itemView) {
            super(itemView);
            labelIndicator = itemView.findViewById(R.id.txn_label_indicator);
            categoryIcon = (ImageView) itemView.findViewById(R.id.txn_category_icon);
            merchantName = (TextView) itemView.findViewById(R.id.txnMerchantName);
            categoryName = (TextView) itemView.findViewById(R.id.txn_category_name);
            date = (TextView) itemView.findViewById(R.id.txnDate);
            accountName = (TextView) itemView.findViewById(R.id.txnAccountName);
            amount = (TextView) itemView.findViewById(R.id.txnAmount);
            note = (TextView) itemView.findViewById(R.id.txnNote);
        }
    }

    public AccountTransactionAdapter(Context context, List<UserTransaction> transactions, Map<String, UserAccount> accountsById) {
        this.context = context;
        setTransactions(transactions, accountsById);
    }

    public final void setData(List<UserTransaction> transactions, Map<String, UserAccount> accountsById) {
        setTransactions(transactions, accountsById);
    }

    public final void setTransactions(List<UserTransaction> transactions, Map<String, UserAccount> accountsById) {
        this.transactions = transactions != null ? transactions : new ArrayList<UserTransaction>();
        this.accountsById = accountsById;
    }

    public List<UserTransaction> getTransactions() {
        return transactions;
    }

    public UserTransaction getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public int getItemCount() {
        return transactions.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.account_transaction_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserTransaction txn = transactions.get(position);
        boolean debit = "debit-transaction".equalsIgnoreCase(txn.getMsgType());

        String name;
        if (debit) {
            name = firstKnown(txn.getMerchantName(), txn.getReceiverName(), "Unknown Receiver");
        } else {
            name = firstKnown(txn.getSenderName(), txn.getMerchantName(), "Unknown Sender");
        }
        holder.merchantName.setText(name);
        holder.date.setText(txn.getTxnDate() != null ? dateFormat.format(txn.getTxnDate()) : "Unknown Date");
        holder.accountName.setText(accountsById != null ? txn.getAccountName(accountsById) : txn.getBankName());

        double amount = txn.getAmount();
        holder.amount.setText(Utils.getCurrencyFormat().format(Math.abs(amount)));
        holder.amount.setTextColor(context.getResources().getColor(
                debit && amount >= 0 ? R.color.debit_color : R.color.credit_color));

        if (StringUtils.isNotEmpty(txn.getTxnNote())) {
            holder.note.setVisibility(View.VISIBLE);
            holder.note.setText(txn.getTxnNote());
        } else {
            holder.note.setVisibility(View.GONE);
        }

        if ("business".equalsIgnoreCase(txn.getSystemLabel())) {
            holder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_business_color));
        } else {
            holder.labelIndicator.setBackgroundColor(context.getResources().getColor(R.color.label_personal_color));
        }

        MasterDataCache cache = MasterDataCache.getInstance(context);
        Category category = cache.getCategoryMap().get(txn.getCategoryId());
        holder.categoryName.setText(cache.getCategoryName(txn.getCategoryId()));
        holder.categoryIcon.setImageDrawable(getCategoryIcon(category));
        if (category != null && holder.categoryIcon.getBackground() instanceof LayerDrawable) {
            Utils.prepareIconBackground((LayerDrawable) holder.categoryIcon.getBackground(),
                    R.drawable.circle_dynamic_color, category.getColorCode());
        }
    }

    private static String firstKnown(String first, String second, String fallback) {
        if (StringUtils.isNotEmpty(first) && !"unknown".equalsIgnoreCase(first)) {
            return first;
        }
        if (StringUtils.isNotEmpty(second) && !"unknown".equalsIgnoreCase(second)) {
            return second;
        }
        return fallback;
    }

    private Drawable getCategoryIcon(Category category) {
        Drawable icon = null;
        if (category != null && category.isCustomized()) {
            File file = new IconFileManager(context).getFile("icon_cat_" + category.getIconFileName(), false);
            if (file != null && file.exists()) {
                icon = Drawable.createFromPath(file.getPath());
            }
        } else {
            String name = "icon_cat_" + (category != null ? category.getIconFileName() : "unknown").replaceAll("[^a-z0-9]+", "");
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (id != 0) {
                icon = context.getResources().getDrawable(id);
            }
        }
        return icon != null ? icon : context.getResources().getDrawable(R.drawable.icon_cat_unknown);
    }
}
