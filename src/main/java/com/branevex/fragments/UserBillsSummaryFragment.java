package com.branevex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevex.Utils;
import com.branevex.activities.UserBillDetailsActivity;
import com.branevex.activities.UserBillsHistoryActivity;
import com.branevex.db.model.UserBill;
import com.branevex.db.model.UserBiller;
import com.branevex.whizlib.R;

import java.util.List;

/**
 * The bills card of the summary screen: the billers whose latest bill is still to be paid, the
 * soonest due first, with amount and due date. A row opens that biller's bill history (or tells
 * the listener); "View all" opens the bills screen.
 */
public class UserBillsSummaryFragment extends UserBillBaseFragment {

    private static final int MAX_ROWS = 3;

    private LinearLayout billsList;
    private TextView noBillsText;
    private TextView totalDueText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.bills_summary_card, container, false);
        billsList = (LinearLayout) view.findViewById(R.id.bills_summary_list);
        noBillsText = (TextView) view.findViewById(R.id.bills_summary_empty);
        totalDueText = (TextView) view.findViewById(R.id.bills_summary_total);
        loadingBar = view.findViewById(R.id.loading_bar);
        view.findViewById(R.id.bills_summary_view_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), UserBillDetailsActivity.class));
                }
            }
        });
        return view;
    }

    @Override
    public void refreshView() {
        dataLoaded = true;
        refreshData();
    }

    @Override
    protected void refreshData() {
        if (getActivity() == null || billsList == null || !dataLoaded) {
            return;
        }
        super.refreshData();
        billsList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int rows = 0;
        double totalDue = 0;
        // billers come latest bill first; the soonest due of the unpaid ones are shown
        for (int i = billers.size() - 1; i >= 0; i--) {
            final UserBiller biller = billers.get(i);
            List<UserBill> bills = billsByBiller.get(biller.getId());
            final UserBill bill = bills != null && !bills.isEmpty() ? bills.get(0) : null;
            if (bill == null || (bill.getStatus() != UserBill.STATUS_ACTIVE && bill.getStatus() != UserBill.STATUS_OVERDUE)) {
                continue;
            }
            totalDue += bill.getTotalAmount();
            if (rows >= MAX_ROWS) {
                continue;
            }
            View row = inflater.inflate(R.layout.bills_summary_item, billsList, false);
            Utils.setBillerIcon(getActivity(), (ImageView) row.findViewById(R.id.biller_icon), biller);
            ((TextView) row.findViewById(R.id.biller_name)).setText(biller.getDisplayName());
            ((TextView) row.findViewById(R.id.item_amount)).setText(bill.getTotalAmount() != 0
                    ? Utils.getCurrencyFormatNoDecimals().format(bill.getTotalAmount()) : "NA");
            ((TextView) row.findViewById(R.id.item_date)).setText(bill.getDueDate() != null ? dateFormat.format(bill.getDueDate()) : "");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBillSelected(biller, bill);
                    } else if (getActivity() != null) {
                        Intent intent = new Intent(getActivity(), UserBillsHistoryActivity.class);
                        intent.putExtra("user_biller_id", biller.getId());
                        intent.putExtra("showBillerLabel", hasFilters);
                        startActivity(intent);
                    }
                }
            });
            billsList.addView(row);
            rows++;
        }
        noBillsText.setVisibility(rows == 0 ? View.VISIBLE : View.GONE);
        totalDueText.setText(Utils.getCurrencyFormatNoDecimals().format(totalDue));
        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }
}
