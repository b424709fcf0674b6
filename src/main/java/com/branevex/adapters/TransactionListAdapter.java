package com.branevex.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.cache.MasterDataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.model.Category;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.filter.AccountFilter;
import com.branevex.utils.IconFileManager;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of a transaction list: date, merchant (receiver for debits, sender for credits), account,
 * category with its icon, amount and balance, as the search results show them. The list and the
 * account map are the caller's own objects until setData gives new ones.
 */
public class TransactionListAdapter extends BaseAdapter {

    private final Context ctx;
    private List<UserTransaction> txnList;
    private Map<String, UserAccount> accountMap;
    private final AccountFilter viewFilter;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");

    public TransactionListAdapter(Context context, List<UserTransaction> items, Map<String, UserAccount> accounts) {
        this.ctx = context;
        this.txnList = items != null ? items : new ArrayList<UserTransaction>();
        this.accountMap = accounts;
        this.viewFilter = AccountFilter.getInstance(context);
    }

    /** Shows another list (and its accounts); the caller then notifies the change. */
    public void setData(List<UserTransaction> items, Map<String, UserAccount> accounts) {
        this.txnList = items != null ? items : new ArrayList<UserTransaction>();
        this.accountMap = accounts;
    }

    public List<UserTransaction> getTransactions() {
        return txnList;
    }

    @Override
    public int getCount() {
        return txnList.size();
    }

    @Override
    public UserTransaction getItem(int position) {
        return txnList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return txnList.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listViewItem = convertView != null ? convertView : inflater.inflate(R.layout.transaction, parent, false);
        View indicatorView = listViewItem.findViewById(R.id.txn_label_indicator);
        ImageView categoryIconView = (ImageView) listViewItem.findViewById(R.id.txn_category_icon);
        TextView categoryIconTextView = (TextView) listViewItem.findViewById(R.id.txnCategoryIconText);
        TextView transactionDateView = (TextView) listViewItem.findViewById(R.id.txnDate);
        TextView accountIndicatorView = (TextView) listViewItem.findViewById(R.id.txnAccountName);
        TextView merchantNameView = (TextView) listViewItem.findViewById(R.id.txnMerchantName);
        TextView categoryNameView = (TextView) listViewItem.findViewById(R.id.txn_category_name);
        TextView amountIndicatorView = (TextView) listViewItem.findViewById(R.id.txnAmount);
        TextView noteView = (TextView) listViewItem.findViewById(R.id.txnNote);
        TextView balanceAmountView = (TextView) listViewItem.findViewById(R.id.balance_amount);
        TextView refundReversalMsgView = (TextView) listViewItem.findViewById(R.id.refund_reversal_msg);

        UserTransaction usrTxn = txnList.get(pos);

        if (usrTxn.getTxnDate() != null) {
            transactionDateView.setText(dateFormat.format(usrTxn.getTxnDate()));
        } else {
            transactionDateView.setText("Unknown Date");
        }
        // rows are recycled, so every view a branch below may hide is shown again first
        categoryIconView.setVisibility(View.VISIBLE);
        amountIndicatorView.setVisibility(View.VISIBLE);
        accountIndicatorView.setVisibility(View.VISIBLE);
        noteView.setVisibility(View.VISIBLE);
        categoryIconTextView.setVisibility(View.GONE);

        String merchantName = null;
        if ("debit-transaction".equalsIgnoreCase(usrTxn.getMsgType())) {
            merchantName = usrTxn.getMerchantName();
            if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                merchantName = usrTxn.getReceiverName();
            }
            if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                merchantName = "Unknown Receiver";
            }
        } else if ("credit-transaction".equalsIgnoreCase(usrTxn.getMsgType())) {
            merchantName = usrTxn.getSenderName();
            if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                merchantName = usrTxn.getMerchantName();
            }
            if (merchantName == null || merchantName.length() == 0 || merchantName.equalsIgnoreCase("unknown")) {
                merchantName = "Unknown Sender";
            }
        } else {
            merchantName = usrTxn.getAddress();
        }
        if ("refund-reversal".equalsIgnoreCase(usrTxn.getTxnType())
                || "cash-withdrawal-reversal".equalsIgnoreCase(usrTxn.getTxnType())) {
            refundReversalMsgView.setVisibility(View.VISIBLE);
        } else {
            refundReversalMsgView.setVisibility(View.GONE);
        }
        // the label stripe shows only while the account filter has accounts or labels chosen
        if (viewFilter != null && (viewFilter.getSelectedAccounts().size() > 0 || viewFilter.getSelectedLabels().size() > 0)) {
            indicatorView.setVisibility(View.VISIBLE);
            String systemLabel = usrTxn.getSystemLabel();
            if (StringUtils.isNotEmpty(systemLabel) && systemLabel.equalsIgnoreCase("business")) {
                indicatorView.setBackgroundColor(ctx.getResources().getColor(R.color.label_business_color));
            } else {
                indicatorView.setBackgroundColor(ctx.getResources().getColor(R.color.label_personal_color));
            }
        } else {
            indicatorView.setVisibility(View.GONE);
        }
        merchantNameView.setText(merchantName);
        accountIndicatorView.setText(accountMap != null ? usrTxn.getAccountName(accountMap) : usrTxn.getAccountName());
        MasterDataCache cache = MasterDataCache.getInstance(ctx);
        categoryNameView.setText(cache.getCategoryName(usrTxn.getCategoryId()));

        Category categoryObj = cache.getCategoryMap().get(usrTxn.getCategoryId());
        Drawable iconDrawable = null;
        if (categoryObj != null && categoryObj.isCustomized()) {
            File file = new IconFileManager(ctx).getFile("icon_cat_" + categoryObj.getIconFileName(), false);
            if (file != null && file.exists()) {
                iconDrawable = Drawable.createFromPath(file.getPath());
            }
        } else {
            String categoryName = "icon_cat_"
                    + (categoryObj != null ? categoryObj.getIconFileName() : "unknown").replaceAll("[^a-z0-9]+", "");
            int id = ctx.getResources().getIdentifier(categoryName, "drawable", ctx.getPackageName());
            if (id != 0) {
                iconDrawable = ctx.getResources().getDrawable(id);
            }
        }
        if (iconDrawable == null) {
            iconDrawable = ctx.getResources().getDrawable(R.drawable.icon_cat_unknown);
        }
        categoryIconView.setImageDrawable(iconDrawable);
        if (categoryObj != null && categoryIconView.getBackground() instanceof LayerDrawable) {
            Utils.prepareIconBackground((LayerDrawable) categoryIconView.getBackground(), R.drawable.circle_dynamic_color,
                    categoryObj.getColorCode());
        }

        boolean isCreditTxn = "credit-transaction".equalsIgnoreCase(usrTxn.getMsgType());
        boolean isCashForward = "debit-transaction".equalsIgnoreCase(usrTxn.getMsgType()) && "cash-forward".equalsIgnoreCase(usrTxn.getTxnType());
        double amount;
        // negative amounts show as their absolute value; a cash forwarded out of the month shows
        // negated, as money kept
        if (usrTxn.getAmount() < 0) {
            amountIndicatorView.setTextColor(ctx.getResources().getColor(isCreditTxn ? (AppConfig.enabled ? R.color.debit_color : R.color.card_title_text) : R.color.credit_color));
            amount = -1.0 * usrTxn.getAmount();
        } else {
            amountIndicatorView.setTextColor(ctx.getResources().getColor(isCreditTxn || isCashForward ? R.color.credit_color : (AppConfig.enabled ? R.color.debit_color : R.color.card_title_text)));
            amount = (isCashForward ? -1 : 1) * usrTxn.getAmount();
        }
        amountIndicatorView.setText(Utils.getCurrencyFormat().format(amount));

        if (StringUtils.isNotEmpty(usrTxn.getTxnNote())) {
            noteView.setText(usrTxn.getTxnNote());
        } else {
            noteView.setVisibility(View.GONE);
        }

        balanceAmountView.setVisibility(View.GONE);
        if (usrTxn.getBalance() != 0) {
            balanceAmountView.setVisibility(View.VISIBLE);
            balanceAmountView.setText(Utils.getCurrencyFormat().format(usrTxn.getBalance()));
        }
        return listViewItem;
    }
}
