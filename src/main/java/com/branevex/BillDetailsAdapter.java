package com.branevex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branevex.activities.BaseActivity;
import com.branevex.activities.PaymentActivity;
import com.branevex.config.AppConfig;
import com.branevex.db.model.PaymentTemplate;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.utils.DateUtils;
import com.branevex.whizlib.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bills screen's cards, one per biller: icon, name, account id, label (when the view is
 * filtered), and its latest bill's amount, due date and state (days to pay, overdue or paid). A
 * biller with a payment template gets a Pay button while its bill is unpaid.
 */
public class BillDetailsAdapter extends RecyclerView.Adapter<BillDetailsAdapter.ViewHolder> {

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final BaseActivity activity;
    private final SimpleDateFormat dueFormat = new SimpleDateFormat("dd MMM yyyy");
    private List<UserBiller> billers = new ArrayList<UserBiller>();
    private SparseArray<List<UserBill>> bills = new SparseArray<List<UserBill>>();
    private Map<String, List<PaymentTemplate>> templates = new HashMap<String, List<PaymentTemplate>>();
    private boolean showLabels;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView accountId;
        final TextView label;
        final TextView amount;
        final TextView dueDate;
        final TextView status;
        final TextView payButton;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.biller_icon);
            name = (TextView) view.findViewById(R.id.biller_name);
            accountId = (TextView) view.findViewById(R.id.biller_account_id);
            label = (TextView) view.findViewById(R.id.biller_label_tv);
            amount = (TextView) view.findViewById(R.id.item_amount);
            dueDate = (TextView) view.findViewById(R.id.item_date);
            status = (TextView) view.findViewById(R.id.bill_status_day_text);
            payButton = (TextView) view.findViewById(R.id.bill_pay_text);
        }
    }

    public BillDetailsAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(List<UserBiller> billers, SparseArray<List<UserBill>> bills,
                        Map<String, List<PaymentTemplate>> templates, boolean showLabels) {
        this.billers = billers != null ? billers : new ArrayList<UserBiller>();
        this.bills = bills != null ? bills : new SparseArray<List<UserBill>>();
        this.templates = templates != null ? templates : new HashMap<String, List<PaymentTemplate>>();
        this.showLabels = showLabels;
        notifyDataSetChanged();
    }

    public UserBiller getItem(int position) {
        return billers.get(position);
    }

    /** The biller's latest bill (its bills come newest due date first), or null. */
    public UserBill getLatestBill(int position) {
        List<UserBill> list = bills.get(billers.get(position).getId());
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    @Override
    public int getItemCount() {
        return billers.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.bills_detail_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final UserBiller biller = billers.get(position);
        final UserBill bill = getLatestBill(position);
        Utils.setBillerIcon(activity, holder.icon, biller);
        holder.name.setText(biller.getDisplayName());
        if ("unknown".equalsIgnoreCase(biller.getBillerAccountId()) || biller.getBillerAccountId() == null) {
            holder.accountId.setText(biller.getBillerAccountId());
        } else {
            holder.accountId.setText("x" + biller.getBillerAccountId());
        }
        if (showLabels) {
            holder.label.setVisibility(View.VISIBLE);
            boolean business = "business".equalsIgnoreCase(biller.getSystemLabel());
            holder.label.setText(business ? "BUSINESS" : "PERSONAL");
            holder.label.setBackgroundDrawable(activity.getResources().getDrawable(business ? R.drawable.tag_business : R.drawable.tag_personal));
        } else {
            holder.label.setVisibility(View.GONE);
        }
        holder.payButton.setVisibility(View.GONE);
        if (bill == null) {
            holder.amount.setText("");
            holder.dueDate.setText("");
            holder.status.setText("");
            return;
        }
        holder.amount.setText(bill.getTotalAmount() != 0 ? Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()) : "NA");
        holder.dueDate.setText(bill.getDueDate() != null ? "Due on: " + dueFormat.format(bill.getDueDate()) : "");
        boolean unpaid = bill.getStatus() == UserBill.STATUS_ACTIVE || bill.getStatus() == UserBill.STATUS_OVERDUE;
        if (bill.getStatus() == UserBill.STATUS_INACTIVE) {
            holder.status.setText("Paid");
            holder.status.setTextColor(activity.getResources().getColor(R.color.credit_color));
        } else if (unpaid && bill.getDueDate() != null) {
            // whole calendar days between today and the due day
            long days = Math.round((DateUtils.startOfDay(bill.getDueDate()).getTime() - DateUtils.startOfDay(new Date()).getTime()) / (double) DAY_MS);
            if (days < 0) {
                long overdue = Math.max(1, -days);
                holder.status.setText(overdue + (overdue == 1 ? " day overdue" : " days overdue"));
                holder.status.setTextColor(activity.getResources().getColor(R.color.debit_color));
            } else {
                holder.status.setText(days == 0 ? "due today" : days + (days == 1 ? " day to pay" : " days to pay"));
                holder.status.setTextColor(activity.getResources().getColor(R.color.bills_due_color));
            }
        } else {
            holder.status.setText("");
        }
        List<PaymentTemplate> billerTemplates = biller.getBillerId() != null ? templates.get(biller.getBillerId()) : null;
        if (AppConfig.billPayEnabled && unpaid && billerTemplates != null && !billerTemplates.isEmpty()) {
            holder.payButton.setVisibility(View.VISIBLE);
            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, PaymentActivity.class);
                    intent.putExtra("bill_id", String.valueOf(bill.getId()));
                    activity.startActivityForResult(intent, 20001);
                }
            });
        }
    }
}
